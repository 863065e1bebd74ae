/*
 * Answers scope questions about the gun the local player holds: whether PiP applies, which scope
 * texture to use, whether the current view is optical, and which model view stage to use. Each
 * query first calls isLocalGun. It then takes the scope attachment id from the held stack, falling
 * back to the gun's built-in scope when that slot is empty, and looks it up in the client
 * attachment index. A missing index yields null, false or the unchanged stage.
 */
package com.torsatra.taczpip.client;

import com.torsatra.taczpip.PrototypeConfig;
import com.tacz.guns.api.DefaultAssets;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.client.other.KeepingItemRenderer;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.item.nbt.AttachmentItemDataAccessor;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

public final class OpticsPolicy {
    private OpticsPolicy() {
    }

    public static ResourceLocation scopeTexture(Object model) {
        if (!isLocalGun()) {
            return null;
        }
        var stack = KeepingItemRenderer.getRenderer().getCurrentItem();
        var gun = IGun.getIGunOrNull(stack);
        // isLocalGun has just confirmed that the current item is a gun, so gun is not null here.
        var id = gun.getAttachmentId(stack, AttachmentType.SCOPE);
        if (DefaultAssets.isEmptyAttachmentId(id)) {
            id = gun.getBuiltInAttachmentId(stack, AttachmentType.SCOPE);
        }
        // The model is compared by identity, so a texture is returned only when the caller passes
        // the exact instance that the index holds.
        return TimelessAPI.getClientAttachmentIndex(id)
                .filter(index -> index.getAttachmentModel() == model)
                .map(index -> index.getModelTexture())
                .orElse(null);
    }

    public static boolean isLocalGun() {
        var client = Minecraft.m_91087_();
        // Requires the config switch on, f_91074_ non-null, the m_92176_().m_90612_() check
        // passing, m_91288_() being the same object as f_91074_, and a gun in the keeping
        // renderer.
        return PrototypeConfig.ENABLED.get() && client.f_91074_ != null
                && client.f_91066_.m_92176_().m_90612_()
                && client.m_91288_() == client.f_91074_
                && IGun.getIGunOrNull(KeepingItemRenderer.getRenderer().getCurrentItem()) != null;
    }

    public static boolean isSupportedScopeActive() {
        if (!isLocalGun()) {
            return false;
        }
        var stack = KeepingItemRenderer.getRenderer().getCurrentItem();
        var gun = IGun.getIGunOrNull(stack);
        if (gun == null) {
            return false;
        }
        var id = gun.getAttachmentId(stack, AttachmentType.SCOPE);
        if (DefaultAssets.isEmptyAttachmentId(id)) {
            id = gun.getBuiltInAttachmentId(stack, AttachmentType.SCOPE);
        }
        // A supported scope is a scope whose model implements OpticalModel and reports an optical
        // lens.
        return TimelessAPI.getClientAttachmentIndex(id)
                .map(index -> index.isScope()
                        && index.getAttachmentModel() instanceof OpticalModel model
                        && model.taczpip$hasOpticalLens())
                .orElse(false);
    }

    public static boolean useNativeHud() {
        if (!isLocalGun()) {
            return false;
        }
        var stack = KeepingItemRenderer.getRenderer().getCurrentItem();
        var gun = IGun.getIGunOrNull(stack);
        var id = gun.getAttachmentId(stack, AttachmentType.SCOPE);
        if (DefaultAssets.isEmptyAttachmentId(id)) {
            id = gun.getBuiltInAttachmentId(stack, AttachmentType.SCOPE);
        }
        return TimelessAPI.getClientAttachmentIndex(id)
                .map(index -> index.getAttachmentModel() instanceof OpticalModel model && model.taczpip$nativeHud())
                .orElse(false);
    }

    public static boolean isOpticalViewSelected() {
        if (!isLocalGun()) {
            return false;
        }
        var stack = KeepingItemRenderer.getRenderer().getCurrentItem();
        var gun = IGun.getIGunOrNull(stack);
        var id = gun.getAttachmentId(stack, AttachmentType.SCOPE);
        if (DefaultAssets.isEmptyAttachmentId(id)) {
            id = gun.getBuiltInAttachmentId(stack, AttachmentType.SCOPE);
        }
        // The zoom number comes from the scope's tag on the stack, not from the index.
        int zoomNumber = AttachmentItemDataAccessor.getZoomNumberFromTag(gun.getAttachmentTag(stack, AttachmentType.SCOPE));
        return TimelessAPI.getClientAttachmentIndex(id)
                .map(index -> {
                    var views = index.getViews();
                    if (zoomNumber < 0 || views == null || views.length == 0) {
                        return false;
                    }
                    // View values are 1-based and zoomNumber wraps around the array. For example,
                    // views [1, 3] with zoomNumber 3 picks views[1] = 3, so view index 2 is
                    // checked.
                    int view = views[zoomNumber % views.length] - 1;
                    return view >= 0 && index.getAttachmentModel() instanceof OpticalModel model && model.taczpip$isOpticalView(view);
                })
                .orElse(false);
    }

    public static int modelViewStage(int rawStage) {
        // Stages are remapped only when the lock config is on and a supported scope is active.
        if (!PrototypeConfig.LOCK_MODEL_VIEW.get() || !isSupportedScopeActive()) {
            return rawStage;
        }
        var stack = KeepingItemRenderer.getRenderer().getCurrentItem();
        var gun = IGun.getIGunOrNull(stack);
        var id = gun.getAttachmentId(stack, AttachmentType.SCOPE);
        if (DefaultAssets.isEmptyAttachmentId(id)) {
            id = gun.getBuiltInAttachmentId(stack, AttachmentType.SCOPE);
        }
        // isSight() is passed as the model flag, and the length of the zoom array, or 0 when it is
        // absent, is passed as the stage count.
        return TimelessAPI.getClientAttachmentIndex(id)
                .map(index -> ModelViewRules.stage(rawStage, index.isSight(), index.getViews(),
                        index.getZoom() == null ? 0 : index.getZoom().length))
                .orElse(rawStage);
    }

}
