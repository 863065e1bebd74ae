/*
 * Hooks the gun model's render just before TACZ turns off the item-entity stencil test, and only
 * in first-person contexts. While shaders are active, the call is captured into ShaderLensLate and
 * replayed later, using a copied pose, a bone snapshot and the render-hand flag as they were when
 * captured. Otherwise, when every lens condition holds, the gun body is drawn again with a
 * magnified projection and clipped by the stencil. The method then redraws a deferred reticle and
 * softens the lens mask edge.
 */
package com.torsatra.taczpip.mixin;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.torsatra.taczpip.PrototypeConfig;
import com.torsatra.taczpip.client.GunDrawProfile;
import com.torsatra.taczpip.client.GunPoseSnapshot;
import com.torsatra.taczpip.client.OculusCompat;
import com.torsatra.taczpip.client.OpticsPolicy;
import com.torsatra.taczpip.client.RenderMetrics;
import com.torsatra.taczpip.client.ScopeFramebufferPrototype;
import com.torsatra.taczpip.client.ScopeGunResolution;
import com.torsatra.taczpip.client.ScopeLensComposite;
import com.torsatra.taczpip.client.ShaderLensLate;
import com.torsatra.taczpip.client.VertexReuseContext;
import com.tacz.guns.client.model.BedrockAnimatedModel;
import com.tacz.guns.client.model.BedrockGunModel;
import com.tacz.guns.client.model.bedrock.ModelRendererWrapper;
import com.tacz.guns.client.resource.pojo.model.BedrockModelPOJO;
import com.tacz.guns.client.resource.pojo.model.BedrockVersion;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BedrockGunModel.class, remap = false)
public abstract class BedrockGunModelMixin extends BedrockAnimatedModel {
    protected BedrockGunModelMixin(BedrockModelPOJO pojo, BedrockVersion version) { super(pojo, version); }

    @Inject(method = "render", remap = false, at = @At(
            value = "INVOKE",
            target = "Lcom/tacz/guns/util/RenderHelper;disableItemEntityStencilTest()V"
    ))
    private void taczpip$keepVisibleGun(
            PoseStack matrixStack, ItemStack gunItem, ItemDisplayContext transformType,
            RenderType renderType, int light, int overlay, CallbackInfo callback
    ) {
        // A call made while ShaderLensLate is drawing skips capture and takes the direct path
        // below, so the replay does not capture itself again.
        if (transformType.m_269069_() && OculusCompat.shadersActive() && !ShaderLensLate.isDrawing()) {
            // With shaders active the work is replayed later with the current pose and bone state.
            PoseStack pose = new PoseStack();
            // Both matrices are copied because the replay happens after matrixStack has changed.
            pose.m_85850_().m_252922_().set(matrixStack.m_85850_().m_252922_());
            pose.m_85850_().m_252943_().set(matrixStack.m_85850_().m_252943_());
            // Every bone in modelMap is snapshotted so the replay sees the bone state from this
            // moment.
            GunPoseSnapshot snapshot = new GunPoseSnapshot(modelMap.values().stream()
                    .map(ModelRendererWrapper::getModelRenderer).toList());
            BedrockGunModel model = (BedrockGunModel) (Object) this;
            boolean firstPerson = model.getRenderHand();
            ShaderLensLate.capture(() -> snapshot.run(() -> {
                boolean saved = model.getRenderHand();
                try {
                    // Render-hand is set to the captured value for the replay and put back in
                    // finally, even if the replay throws.
                    model.setRenderHand(firstPerson);
                    this.taczpip$keepVisibleGun(pose, gunItem, transformType, renderType, light, overlay, callback);
                } finally {
                    model.setRenderHand(saved);
                }
            }));
            return;
        }
        if (transformType.m_269069_()
                && !PrototypeConfig.DEBUG_LENS_MASK.get()
                && PrototypeConfig.SHOW_GUN.get()
                && PrototypeConfig.LENS.get()
                && OpticsPolicy.isSupportedScopeActive()
                && ScopeFramebufferPrototype.hasLensFrame()
                && ScopeLensComposite.hasComposite()
                && OpticsPolicy.isOpticalViewSelected()) {
            // The projection is copied so it can be restored exactly afterwards.
            Matrix4f projection = new Matrix4f(RenderSystem.getProjectionMatrix());
            VertexSorting sorting = RenderSystem.getVertexSorting();
            int stencilFunc = GL11.glGetInteger(GL11.GL_STENCIL_FUNC);
            int stencilRef = GL11.glGetInteger(GL11.GL_STENCIL_REF);
            int stencilMask = GL11.glGetInteger(GL11.GL_STENCIL_VALUE_MASK);
            long metricStart = RenderMetrics.begin();
            try {
                float magnification = ScopeFramebufferPrototype.lensMagnification();
                // Scaling clip-space x and y by the magnification narrows the view. For example, a
                // magnification of 4 maps only the central quarter of the original width and
                // height onto the screen.
                RenderSystem.setProjectionMatrix(new Matrix4f().scaling(magnification, magnification, 1.0f)
                        .mul(projection), sorting);
                // The test passes where 127 is less than the stored stencil value. A pixel holding
                // 128 is drawn; one holding 127 or less is not.
                RenderSystem.stencilFunc(GL11.GL_LESS, 127, 0xFF);
                // The body render is wrapped, from inside out, by GunDrawProfile,
                // VertexReuseContext.inner and ScopeGunResolution.
                ScopeGunResolution.render(() -> VertexReuseContext.inner(() -> GunDrawProfile.draw(() ->
                        super.render(matrixStack, transformType, renderType, light, overlay))));
            } finally {
                // The projection and stencil function are restored in finally, so a failed render
                // does not leave later drawing magnified or clipped.
                RenderSystem.setProjectionMatrix(projection, sorting);
                RenderSystem.stencilFunc(stencilFunc, stencilRef, stencilMask);
                RenderMetrics.end(RenderMetrics.BODY, metricStart);
            }
            if (!PrototypeConfig.DEFER_RETICLE.get()) ScopeLensComposite.redrawReticle();
        }
        // A deferred reticle is redrawn here, after the magnified body, so it ends up on top of
        // it.
        if (PrototypeConfig.DEFER_RETICLE.get()
                && transformType.m_269069_()
                && !PrototypeConfig.DEBUG_LENS_MASK.get()
                && ScopeLensComposite.hasComposite()) ScopeLensComposite.redrawReticle();
        // The mask edge is softened on every first-person call, including calls that drew nothing
        // above.
        if (transformType.m_269069_()) ScopeLensComposite.softenMaskEdge();
    }
}
