/*
 * Adds optics queries to the attachment model and replaces its ocular and division drawing with a
 * lens composite. taczpip$nativeHud decides once whether the scope is a self-lit HUD optic and
 * caches the answer. taczpip$hasOpticalLens and taczpip$isOpticalView both start from that answer,
 * so a native HUD scope reports no optical lens and no optical view. The injected head of
 * renderOcularAndDivision measures every stencil-written lens into bounds and eye-box states and
 * hands them to ScopeLensComposite, which draws them. It then registers a reticle callback that
 * redraws the division parts under per-lens stencil tests, either at once or later, depending on
 * config.
 */
package com.torsatra.taczpip.mixin;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.torsatra.taczpip.PrototypeConfig;
import com.torsatra.taczpip.client.ActiveLensRules;
import com.torsatra.taczpip.client.EyeBoxMeasure;
import com.torsatra.taczpip.client.EyeBoxState;
import com.torsatra.taczpip.client.HudOpticRules;
import com.torsatra.taczpip.client.LensBounds;
import com.torsatra.taczpip.client.LensStencilRules;
import com.torsatra.taczpip.client.OpticalModel;
import com.torsatra.taczpip.client.OpticsPolicy;
import com.torsatra.taczpip.client.RenderMetrics;
import com.torsatra.taczpip.client.ReticleBackgroundFilter;
import com.torsatra.taczpip.client.ReticleRenderType;
import com.torsatra.taczpip.client.ReticleTexture;
import com.torsatra.taczpip.client.ScopeLensComposite;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.client.model.BedrockAttachmentModel;
import com.tacz.guns.client.model.bedrock.BedrockPart;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;

import org.lwjgl.opengl.GL11;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BedrockAttachmentModel.class, remap = false)
public abstract class BedrockAttachmentModelMixin implements OpticalModel {
    /**
     * Division paths, ocular paths and the per-ocular optical flags are read by the same index
     * below. Code that reads them together takes the minimum size or checks bounds first, because
     * the lists can differ in length.
     */
    @Shadow protected List<List<BedrockPart>> divisionNodePaths;
    @Shadow protected List<List<BedrockPart>> ocularNodePaths;
    @Shadow protected List<Boolean> isScopeOcular;
    @Shadow public abstract boolean isScope();
    @Shadow public abstract boolean isSight();
    @Shadow public abstract List<BedrockPart> getScopeViewPath(int index);
    @Shadow private void renderTempPart(PoseStack pose, ItemDisplayContext context, RenderType renderType, int light,
                                        int overlay, List<BedrockPart> path) { throw new AssertionError(); }
    /**
     * Scratch pose for measuring part positions. Every measured path resets it first, so nothing
     * carries over between calls.
     */
    @Unique private final PoseStack taczpip$measurePose = new PoseStack();
    /**
     * The lens X, Y and optical-flag arrays are reused across calls and reallocated together only
     * when the lens count changes.
     */
    @Unique private double[] taczpip$lensX = new double[0];
    @Unique private double[] taczpip$lensY = new double[0];
    @Unique private boolean[] taczpip$opticalFlags = new boolean[0];
    /**
     * Boxed so that null means "not computed yet". Once set, the value is cached for the lifetime
     * of this model instance.
     */
    @Unique private Boolean taczpip$nativeHud;

    @Override
    public boolean taczpip$nativeHud() {
        if (taczpip$nativeHud != null) return taczpip$nativeHud;
        boolean found = false;
        if (isScope()) {
            // The scan is capped at 127 entries, the same cap the optical-lens check and the
            // reticle loop use.
            for (int index = 0; index < ocularNodePaths.size() && index < 127; index++) {
                if (!LensStencilRules.optical(isSight(), isScopeOcular, index)) continue;
                List<BedrockPart> path = ocularNodePaths.get(index);
                if (path.isEmpty()) continue;
                // The last element of each ocular path is the part the HUD test is run on.
                BedrockPart root = path.get(path.size() - 1);
                // An ocular counts only if its last part has no cubes of its own but does have
                // children, and HudOpticRules.emissiveOnly accepts the subtree. The rule receives
                // accessors for children, has-geometry and illuminated. The |= means a single
                // qualifying ocular marks the whole model as native HUD.
                found |= root.cubes.isEmpty() && !root.children.isEmpty()
                        && HudOpticRules.emissiveOnly(root, part -> part.children, part -> !part.cubes.isEmpty(),
                        part -> part.illuminated);
            }
        }
        return taczpip$nativeHud = found;
    }

    @Override
    public boolean taczpip$isOpticalView(int viewIndex) {
        if (taczpip$nativeHud()) return false;
        // Models that are not sights have no per-view choice: any optical lens makes every view
        // optical.
        if (!isSight()) return taczpip$hasOpticalLens();
        List<BedrockPart> path = getScopeViewPath(viewIndex);
        if (path == null || path.isEmpty()) return false;
        PoseStack pose = taczpip$measurePose;
        // Reset the pose, then apply each part's transform along the view path. The translation
        // column of the result (m30, m31) gives the view point's x and y.
        pose.m_166856_();
        for (BedrockPart part : path) {
            part.translateAndRotateAndScale(pose);
        }
        double eyeX = pose.m_85850_().m_252922_().m30();
        double eyeY = pose.m_85850_().m_252922_().m31();
        // Pairing stops at the shorter of the two lists, so an ocular without a flag, or a flag
        // without an ocular, is ignored.
        int count = Math.min(ocularNodePaths.size(), isScopeOcular.size());
        if (taczpip$lensX.length != count) {
            taczpip$lensX = new double[count];
            taczpip$lensY = new double[count];
            taczpip$opticalFlags = new boolean[count];
        }
        double[] lensX = taczpip$lensX;
        double[] lensY = taczpip$lensY;
        boolean[] optical = taczpip$opticalFlags;
        for (int index = 0; index < count; index++) {
            pose.m_166856_();
            for (BedrockPart part : ocularNodePaths.get(index)) {
                part.translateAndRotateAndScale(pose);
            }
            lensX[index] = pose.m_85850_().m_252922_().m30();
            lensY[index] = pose.m_85850_().m_252922_().m31();
            // Boolean.TRUE.equals turns a null flag into false instead of throwing.
            optical[index] = Boolean.TRUE.equals(isScopeOcular.get(index));
        }
        // Which lens is active is decided from the eye point and the lens positions measured with
        // the same reset-then-transform steps, so all the values are in the same space.
        return ActiveLensRules.optical(eyeX, eyeY, lensX, lensY, optical);
    }

    @Override
    public boolean taczpip$hasOpticalLens() {
        if (!isScope() || taczpip$nativeHud()) return false;
        for (int index = 0; index < ocularNodePaths.size() && index < 127; index++) {
            if (LensStencilRules.optical(isSight(), isScopeOcular, index)) return true;
        }
        return false;
    }

    @Inject(method = "renderOcularAndDivision", at = @At("HEAD"), cancellable = true, remap = false)
    private void taczpip$drawLens(
            PoseStack matrixStack, ItemDisplayContext transformType, RenderType renderType,
            int light, int overlay, boolean isScope, CallbackInfo callback
    ) {
        // Without an optical lens, or while the composite is unavailable, the method returns
        // without cancelling, so the original ocular and division drawing runs.
        if (!isScope() || !taczpip$hasOpticalLens() || !ScopeLensComposite.available()) return;
        Minecraft minecraft = Minecraft.m_91087_();
        float aimingProgress = IClientPlayerGunOperator.fromLocalPlayer(minecraft.f_91074_)
                .getClientAimingProgress(minecraft.m_91296_());
        // written holds 1-based lens numbers, hence the minus one below. Its length sets how many
        // states and bounds arrays are built.
        int[] written = LensStencilRules.indices(isScope, isScopeOcular, ocularNodePaths.size());
        EyeBoxState[] states = new EyeBoxState[written.length];
        LensBounds[] lenses = new LensBounds[written.length];
        for (int order = 0; order < written.length; order++) {
            int index = written[order] - 1;
            // A lens with no division path gets an empty list, which then yields an empty opening
            // shape.
            List<BedrockPart> divisionPath = index < divisionNodePaths.size() ? divisionNodePaths.get(index) : List.of();
            float[] shape = divisionPath.isEmpty() ? new float[0] : ReticleTexture.openingShape(OpticsPolicy.scopeTexture(this),
                    divisionPath.get(divisionPath.size() - 1), transformType);
            lenses[order] = EyeBoxMeasure.shaped(matrixStack, transformType, ocularNodePaths.get(index),
                    OpticsPolicy.scopeTexture(this), shape);
            // Each eye-box state combines the lens bounds, the current aiming progress and the
            // window width and height.
            states[order] = EyeBoxState.measure(lenses[order], aimingProgress,
                    minecraft.m_91268_().m_85441_(), minecraft.m_91268_().m_85442_());
        }
        // Eye box, aiming progress and bounds are all handed to the composite before draw, which
        // uses them for the lenses in written.
        ScopeLensComposite.setEyeBox(states);
        ScopeLensComposite.setAimingProgress(aimingProgress);
        ScopeLensComposite.setLensBounds(lenses);
        ScopeLensComposite.draw(written);
        // In lens-mask debug mode only the composite is drawn. Both the reticle and the original
        // ocular draw are skipped.
        if (PrototypeConfig.DEBUG_LENS_MASK.get()) {
            callback.cancel();
            return;
        }
        // The pose and normal matrices are copied now because the reticle callback can run later,
        // after matrixStack has moved on.
        PoseStack stencilPose = new PoseStack();
        stencilPose.m_85850_().m_252922_().set(matrixStack.m_85850_().m_252922_());
        stencilPose.m_85850_().m_252943_().set(matrixStack.m_85850_().m_252943_());
        ResourceLocation scopeTexture = OpticsPolicy.scopeTexture(this);
        // The callback saves depth test, depth mask and stencil function, and restores them in
        // finally. A deferred redraw therefore leaves the GL state as it found it, even if drawing
        // throws.
        ScopeLensComposite.setReticle(() -> {
            long metricStart = RenderMetrics.begin();
            boolean depthEnabled = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
            boolean depthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
            int stencilFunc = GL11.glGetInteger(GL11.GL_STENCIL_FUNC);
            int stencilRef = GL11.glGetInteger(GL11.GL_STENCIL_REF);
            int stencilMask = GL11.glGetInteger(GL11.GL_STENCIL_VALUE_MASK);
            try {
                RenderSystem.disableDepthTest();
                RenderSystem.depthMask(false);
                for (int index = 0; index < Math.min(ocularNodePaths.size(), divisionNodePaths.size()) && index < 127; index++) {
                    boolean optical = LensStencilRules.optical(isScope, isScopeOcular, index);
                    // Optical divisions are drawn only while the optical view is selected.
                    // Non-optical divisions are always drawn.
                    if (optical && !OpticsPolicy.isOpticalViewSelected()) continue;
                    // Each division passes only where the stencil equals that lens's reference
                    // value, so it is clipped to its own lens area.
                    RenderSystem.stencilFunc(GL11.GL_EQUAL, LensStencilRules.reticleReference(optical, index), 0xFF);
                    List<BedrockPart> divisionPath = divisionNodePaths.get(index);
                    // Non-optical divisions, and divisions with an empty path, get a null reticle
                    // texture.
                    ResourceLocation texture = optical && !divisionPath.isEmpty()
                            ? ReticleTexture.get(scopeTexture, divisionPath.get(divisionPath.size() - 1),
                            transformType) : null;
                    Runnable draw = () -> this.renderTempPart(stencilPose, transformType,
                            ReticleRenderType.overlay(renderType, texture), light, overlay, divisionPath);
                    // Optical divisions are drawn inside ReticleBackgroundFilter and
                    // ReticleTexture.render, with the plain draw nested innermost.
                    if (optical && !divisionPath.isEmpty()) {
                        BedrockPart division = divisionPath.get(divisionPath.size() - 1);
                        ReticleBackgroundFilter.render(division, () -> ReticleTexture.render(scopeTexture,
                                division, draw));
                    } else {
                        draw.run();
                    }
                }
            } finally {
                RenderSystem.stencilFunc(stencilFunc, stencilRef, stencilMask);
                RenderSystem.depthMask(depthMask);
                if (depthEnabled) RenderSystem.enableDepthTest();
                else RenderSystem.disableDepthTest();
                RenderMetrics.end(RenderMetrics.RETICLE, metricStart);
            }
        });
        // When the reticle is not deferred it is drawn right away. Otherwise the gun model mixin
        // triggers the redraw later in the frame.
        if (!PrototypeConfig.DEFER_RETICLE.get()) ScopeLensComposite.redrawReticle();
        callback.cancel();
    }
}
