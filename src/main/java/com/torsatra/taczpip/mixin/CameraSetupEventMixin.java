/*
 * Changes two TACZ camera steps. The world-FOV scope magnification is cancelled whenever
 * FovRules.bypass returns true. The zoom number read during gun model FOV changes is passed
 * through OpticsPolicy.modelViewStage before it is used.
 */
package com.torsatra.taczpip.mixin;

import com.torsatra.taczpip.PrototypeConfig;
import com.torsatra.taczpip.client.FovRules;
import com.torsatra.taczpip.client.OpticsPolicy;
import com.tacz.guns.api.item.nbt.AttachmentItemDataAccessor;
import com.tacz.guns.client.event.CameraSetupEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.client.event.ViewportEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CameraSetupEvent.class, remap = false)
public abstract class CameraSetupEventMixin {
    @Inject(method = "applyScopeMagnification", at = @At("HEAD"), cancellable = true)
    private static void taczpip$worldFov(ViewportEvent.ComputeFov event, CallbackInfo callback) {
        Minecraft minecraft = Minecraft.m_91087_();
        // FovRules.bypass receives four values: whether the mod is enabled without the native HUD,
        // whether the event used the configured FOV, whether the camera type is first person, and
        // whether the camera entity is the local player, which is false when no player exists.
        if (FovRules.bypass(PrototypeConfig.ENABLED.get() && !OpticsPolicy.useNativeHud(), event.usedConfiguredFov(),
                minecraft.f_91066_.m_92176_().m_90612_(),
                minecraft.f_91074_ != null && event.getCamera().m_90592_() == minecraft.f_91074_)) callback.cancel();
    }

    @Redirect(method = "applyGunModelFovModifying", remap = false, at = @At(
            value = "INVOKE",
            target = "Lcom/tacz/guns/api/item/nbt/AttachmentItemDataAccessor;getZoomNumberFromTag(Lnet/minecraft/nbt/CompoundTag;)I"
    ))
    private static int taczpip$fixedModelFov(CompoundTag attachmentTag) {
        // The tag's zoom number is still read; OpticsPolicy.modelViewStage decides the value the
        // gun model FOV code actually receives.
        return OpticsPolicy.modelViewStage(AttachmentItemDataAccessor.getZoomNumberFromTag(attachmentTag));
    }
}
