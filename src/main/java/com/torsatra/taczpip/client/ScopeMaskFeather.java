/*
 * Draws a soft edge inside each scope lens's stencil region by running the mask-feather shader
 * over one full-screen quad per lens. Each piece of render state it changes is read from GL or
 * RenderSystem first and set back in the finally block, so callers get their own shader,
 * projection, model-view, blend, cull, depth and stencil settings back. For each lens the shader
 * receives the feather width, the pupil radius, the aperture planes and the shadow planes. The
 * stencil test then limits that lens's quad to its own pixels.
 */
package com.torsatra.taczpip.client;

import com.mojang.blaze3d.platform.Window;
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

/**
 * 在镜片遮罩边缘画一圈羽化过渡。每个镜片用自己的 stencil id 和孔径平面绘制，
 * 避免一个镜片的描边画进另一个镜片的区域；绘制时关闭深度测试和深度写入，不影响深度。
 */
public final class ScopeMaskFeather {

    private ScopeMaskFeather() {
    }

    /**
     * Lenses are paired by index across the three arrays, and the loop stops at the shortest one.
     * Entries with null or invalid bounds are skipped.
     */
    public static void draw(int[] stencilIds, EyeBoxState[] eyes, LensBounds[] bounds) {
        ShaderInstance mask = ScopeImageShader.maskFeather();
        double feather = PrototypeConfig.MASK_EDGE_SOFTNESS.get();
        // This return comes before any state is read or changed, so there is nothing to restore.
        if (mask == null || feather <= 0.0D || stencilIds.length == 0) {
            return;
        }
        Window window = Minecraft.m_91087_().m_91268_();
        int screenWidth = window.m_85441_();
        int screenHeight = window.m_85442_();
        ShaderInstance savedShader = RenderSystem.getShader();
        // A separate copy is kept so that the value restored in finally is the caller's
        // projection, not the identity matrix set below.
        Matrix4f savedProjection = new Matrix4f(RenderSystem.getProjectionMatrix());
        VertexSorting savedSorting = RenderSystem.getVertexSorting();
        boolean depth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        boolean blend = GL11.glIsEnabled(GL11.GL_BLEND);
        boolean cull = GL11.glIsEnabled(GL11.GL_CULL_FACE);
        boolean depthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        int srcRgb = GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB);
        int dstRgb = GL11.glGetInteger(GL14.GL_BLEND_DST_RGB);
        int srcAlpha = GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA);
        int dstAlpha = GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA);
        int modeRgb = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_RGB);
        int modeAlpha = GL11.glGetInteger(GL20.GL_BLEND_EQUATION_ALPHA);
        int stencilFunc = GL11.glGetInteger(GL11.GL_STENCIL_FUNC);
        int stencilRef = GL11.glGetInteger(GL11.GL_STENCIL_REF);
        int stencilValueMask = GL11.glGetInteger(GL11.GL_STENCIL_VALUE_MASK);
        int stencilWriteMask = GL11.glGetInteger(GL11.GL_STENCIL_WRITEMASK);
        PoseStack poseStack = RenderSystem.getModelViewStack();
        long metricsStart = RenderMetrics.begin();
        // Paired with m_85849_ in finally, so whatever m_166856_ and applyModelViewMatrix change
        // inside the try is undone afterwards.
        poseStack.m_85836_();
        try {
            poseStack.m_166856_();
            RenderSystem.applyModelViewMatrix();
            // A fresh Matrix4f is the identity, so the quad corners at -1 and 1 pass through the
            // projection unchanged and span clip space.
            RenderSystem.setProjectionMatrix(new Matrix4f(), savedSorting);
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);
            RenderSystem.disableCull();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            // A write mask of zero lets the stencil be tested without being modified by this pass.
            RenderSystem.stencilMask(0x00);
            RenderSystem.setShader(() -> mask);
            mask.m_173356_("ViewportSize").m_7971_(screenWidth, screenHeight);

            for (int lens = 0; lens < stencilIds.length && lens < eyes.length && lens < bounds.length; lens++) {
                LensBounds lensBounds = bounds[lens];
                if (lensBounds == null || !lensBounds.valid()) {
                    continue;
                }
                EyeBoxState eye = eyes[lens];
                // The second argument is the smaller of the lens radii scaled to screen size. For
                // example, rx 0.2 at width 1920 gives 384 and ry 0.3 at height 1080 gives 324, so
                // 324 is passed.
                float width = MaskFeatherRules.width(eye.radius(),
                        Math.min(lensBounds.rx() * screenWidth, lensBounds.ry() * screenHeight),
                        0.0F, feather);
                float[] openings = PupilShape.aperturePlanes(lensBounds, screenWidth, screenHeight);
                // A lens is drawn if it has a usable feather width, at least one aperture plane,
                // or both.
                if (width < 0.001F && openings.length == 0) {
                    continue;
                }
                // Each aperture plane occupies four floats, so eight floats give a count of 2.0.
                // Only the first three floats of each group are uploaded, with w set to 0.
                mask.m_173356_("ApertureEdgeCount").m_5985_(openings.length / 4.0F);
                for (int edge = 0; edge < openings.length / 4; edge++) {
                    mask.m_173356_("ApertureEdges[" + edge + "]").m_5805_(
                            openings[edge * 4], openings[edge * 4 + 1], openings[edge * 4 + 2], 0.0F);
                }
                mask.m_173356_("PupilRadius").m_5985_(eye.radius());
                PupilUniforms.set(mask, ScopeLensComposite.shadowPlanes(lens, screenWidth, screenHeight));
                mask.m_173356_("FeatherWidth").m_5985_(width);
                // Only pixels whose stencil equals 255 minus this lens's id pass the test. For
                // example, id 3 matches stencil 252, so the feather cannot reach another lens.
                RenderSystem.stencilFunc(GL11.GL_EQUAL, 255 - stencilIds[lens], 255);
                BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
                buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
                buffer.m_5483_(-1.0D, -1.0D, 0.0D).m_7421_(0.0F, 0.0F).m_5752_();
                buffer.m_5483_(1.0D, -1.0D, 0.0D).m_7421_(1.0F, 0.0F).m_5752_();
                buffer.m_5483_(1.0D, 1.0D, 0.0D).m_7421_(1.0F, 1.0F).m_5752_();
                buffer.m_5483_(-1.0D, 1.0D, 0.0D).m_7421_(0.0F, 1.0F).m_5752_();
                BufferUploader.m_231202_(buffer.m_231175_());
            }
        } finally {
            RenderSystem.stencilMask(stencilWriteMask);
            RenderSystem.stencilFunc(stencilFunc, stencilRef, stencilValueMask);
            RenderSystem.blendFuncSeparate(srcRgb, dstRgb, srcAlpha, dstAlpha);
            GL20.glBlendEquationSeparate(modeRgb, modeAlpha);
            if (blend) {
                RenderSystem.enableBlend();
            } else {
                RenderSystem.disableBlend();
            }
            if (cull) {
                RenderSystem.enableCull();
            } else {
                RenderSystem.disableCull();
            }
            RenderSystem.depthMask(depthMask);
            if (depth) {
                RenderSystem.enableDepthTest();
            } else {
                RenderSystem.disableDepthTest();
            }
            RenderSystem.setShader(() -> savedShader);
            RenderSystem.setProjectionMatrix(savedProjection, savedSorting);
            poseStack.m_85849_();
            RenderSystem.applyModelViewMatrix();
            // Because this runs in finally, the pass time is recorded under COMPOSITE even when
            // drawing throws.
            RenderMetrics.end(RenderMetrics.COMPOSITE, metricsStart);
        }
    }
}
