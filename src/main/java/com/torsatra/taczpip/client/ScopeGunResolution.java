/*
 * Draws the held gun through a caller-supplied Runnable, either straight into the current
 * framebuffer or through an offscreen pass at the lens target's size followed by a blurred
 * full-screen composite. The offscreen path is taken only when a lens frame exists, the composite
 * shader is loaded, and either blur is on or the lens size differs from main. Before that path, it
 * records the framebuffer bindings, viewport, stencil, depth, blend, cull, shader and matrix
 * state, and its finally block puts all of them back even if drawing throws. The offscreen target
 * persists across calls until release.
 */
package com.torsatra.taczpip.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.torsatra.taczpip.PrototypeConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

/** Renders the held gun into its own target at lens resolution and composites it over the main target. */
public final class ScopeGunResolution {
    /**
     * Offscreen gun target, sized to the current lens target and kept between calls.
     */
    private static TextureTarget gunTarget;
    private ScopeGunResolution() {}

    /**
     * Runs gunRenderer exactly once on either path.
     */
    public static void render(Runnable gunRenderer) {
        RenderTarget lens = ScopeFramebufferPrototype.lensTarget();
        var mc = Minecraft.m_91087_();
        RenderTarget main = mc.m_91385_();
        ShaderInstance blurShader = ScopeImageShader.gunComposite();
        float blur = PrototypeConfig.LENS_EFFECTS.get() && PrototypeConfig.GUN_FOCUS_BLUR.get()
                ? PrototypeConfig.GUN_BLUR_STRENGTH.get().floatValue() : 0f;
        // Without blur and with a lens matching the main resolution, the gun is drawn directly.
        if (lens == null || blurShader == null || (blur <= 0f && lens.f_83915_ == main.f_83915_
                && lens.f_83916_ == main.f_83916_)) {
            // On the direct path, LensDepthReset.clear runs first and is timed as BODY_DEPTH; the
            // gun then draws into whatever is currently bound.
            long t = RenderMetrics.begin();
            try { LensDepthReset.clear(); } finally { RenderMetrics.end(RenderMetrics.BODY_DEPTH, t); }
            gunRenderer.run();
            return;
        }
        // Raw GL queries capture the state that the composite changes directly, because it binds
        // framebuffers and sets stencil and blend outside the usual holders.
        int drawFramebuffer = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        int readFramebuffer = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        var viewport = new int[4];
        GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewport);
        boolean stencilWasEnabled = GL11.glIsEnabled(GL11.GL_STENCIL_TEST);
        boolean depthWasEnabled = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        boolean blendWasEnabled = GL11.glIsEnabled(GL11.GL_BLEND);
        boolean cullWasEnabled = GL11.glIsEnabled(GL11.GL_CULL_FACE);
        boolean depthWriteWasEnabled = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        int sourceColor = GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB);
        int destinationColor = GL11.glGetInteger(GL14.GL_BLEND_DST_RGB);
        int sourceAlpha = GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA);
        int destinationAlpha = GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA);
        int colorEquation = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_RGB);
        int alphaEquation = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_ALPHA);
        int stencilMask = GL11.glGetInteger(GL11.GL_STENCIL_WRITEMASK);
        int stencilFunction = GL11.glGetInteger(GL11.GL_STENCIL_FUNC);
        int stencilReference = GL11.glGetInteger(GL11.GL_STENCIL_REF);
        int stencilValueMask = GL11.glGetInteger(GL11.GL_STENCIL_VALUE_MASK);
        ShaderInstance oldShader = RenderSystem.getShader();
        int oldTextureZero = RenderSystem.getShaderTexture(0);
        var oldProjection = new Matrix4f(RenderSystem.getProjectionMatrix());
        VertexSorting oldSorting = RenderSystem.getVertexSorting();
        PoseStack poseStack = RenderSystem.getModelViewStack();
        // Pushed here and popped in finally, so the identity set for the composite does not reach
        // the caller.
        poseStack.m_85836_();
        try {
            // Created at lens size on first use and resized when the lens size changes.
            if (gunTarget == null) {
                gunTarget = new TextureTarget(lens.f_83915_, lens.f_83916_, true, Minecraft.f_91002_);
            } else if (gunTarget.f_83915_ != lens.f_83915_ || gunTarget.f_83916_ != lens.f_83916_) {
                gunTarget.m_83941_(lens.f_83915_, lens.f_83916_, Minecraft.f_91002_);
            }
            gunTarget.m_83936_(GL11.GL_LINEAR);
            mc.f_91042_ = gunTarget;
            gunTarget.m_83931_(0, 0, 0, 0);
            // Depth writes must be on before the clear, because a GL depth clear honours the depth
            // write mask.
            RenderSystem.depthMask(true);
            gunTarget.m_83954_(Minecraft.f_91002_);
            gunTarget.m_83947_(true);
            // The stencil test is off while drawing into the private target, so the caller's
            // stencil state cannot clip the gun there.
            GL11.glDisable(GL11.GL_STENCIL_TEST);
            RenderSystem.enableDepthTest();
            gunRenderer.run();

            // Composite the gun target over the previously bound framebuffer as a full-screen quad.
            mc.f_91042_ = main;
            // Rebinds the caller's framebuffers by their saved ids rather than main, so the
            // composite lands wherever drawing was going before.
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readFramebuffer);
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, drawFramebuffer);
            RenderSystem.viewport(viewport[0], viewport[1], viewport[2], viewport[3]);
            if (stencilWasEnabled) GL11.glEnable(GL11.GL_STENCIL_TEST);
            RenderSystem.stencilFunc(stencilFunction, stencilReference, stencilValueMask);
            // The composite can be clipped by the caller's stencil test but never writes stencil
            // values.
            RenderSystem.stencilMask(0);
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);
            RenderSystem.disableCull();
            // Identity model-view and projection make the quad's -1 to 1 coordinates cover the
            // whole viewport.
            poseStack.m_166856_();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.setProjectionMatrix(new Matrix4f(), oldSorting);
            RenderSystem.setShader(() -> blurShader);
            RenderSystem.setShaderTexture(0, gunTarget.m_83975_());
            // Blur radius scales with the main target height relative to 1080 pixels.
            float radius = blur * 12.0f * main.f_83916_ / 1080.0f;
            // The uniform takes the radius as a fraction of the main size; e.g. blur 1.0 at
            // 2560×1440 gives a 16 px radius and a step of 16/2560 by 16/1440.
            blurShader.m_173356_("GunBlurStep").m_7971_(radius / main.f_83915_, radius / main.f_83916_);
            // Default alpha blending lays the gun image over what the caller's framebuffer already
            // holds.
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
            buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
            buffer.m_5483_(-1.0, -1.0, 0.0).m_7421_(0, 0).m_5752_();
            buffer.m_5483_(1.0, -1.0, 0.0).m_7421_(1, 0).m_5752_();
            buffer.m_5483_(1.0, 1.0, 0.0).m_7421_(1, 1).m_5752_();
            buffer.m_5483_(-1.0, 1.0, 0.0).m_7421_(0, 1).m_5752_();
            BufferUploader.m_231202_(buffer.m_231175_());
        } finally {
            // Runs after a normal composite or after gunRenderer throws, undoing every binding and
            // state change made above.
            mc.f_91042_ = main;
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readFramebuffer);
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, drawFramebuffer);
            RenderSystem.viewport(viewport[0], viewport[1], viewport[2], viewport[3]);
            if (stencilWasEnabled) GL11.glEnable(GL11.GL_STENCIL_TEST);
            else GL11.glDisable(GL11.GL_STENCIL_TEST);
            RenderSystem.stencilMask(stencilMask);
            RenderSystem.stencilFunc(stencilFunction, stencilReference, stencilValueMask);
            RenderSystem.blendFuncSeparate(sourceColor, destinationColor, sourceAlpha, destinationAlpha);
            GL20.glBlendEquationSeparate(colorEquation, alphaEquation);
            if (blendWasEnabled) RenderSystem.enableBlend();
            else RenderSystem.disableBlend();
            if (cullWasEnabled) RenderSystem.enableCull();
            else RenderSystem.disableCull();
            RenderSystem.depthMask(depthWriteWasEnabled);
            if (depthWasEnabled) RenderSystem.enableDepthTest();
            else RenderSystem.disableDepthTest();
            RenderSystem.setShaderTexture(0, oldTextureZero);
            RenderSystem.setShader(() -> oldShader);
            RenderSystem.setProjectionMatrix(oldProjection, oldSorting);
            poseStack.m_85849_();
            RenderSystem.applyModelViewMatrix();
        }
    }

    /**
     * Frees the gun target; the next offscreen call creates a new one.
     */
    public static void release() {
        if (gunTarget != null) {
            gunTarget.m_83930_();
            gunTarget = null;
        }
    }
}
