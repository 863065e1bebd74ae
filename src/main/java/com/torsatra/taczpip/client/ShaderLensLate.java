/*
 * Defers the lens composite and a foreground callback to a later point in the frame while shaders
 * are active. capture copies the stencil of the framebuffer currently bound for drawing into a
 * private stencil-enabled target, and records the projection, the model-view and the callback. A
 * later draw copies that stencil into the main target, enables the stencil test, draws the
 * composite and the callback, then clears the stencil and restores state. Each capture schedules
 * the callback for at most one run.
 */
package com.torsatra.taczpip.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;

import net.minecraft.client.Minecraft;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * 光影开启时延后绘制镜片前景。
 *
 * <p>capture 把当前绘制目标的 stencil 拷进私有 mask target，并记下投影、模型视图矩阵和前景绘制；
 * draw 再把 stencil 拷回主目标，开启 stencil 测试，画镜片合成和前景，最后清空 stencil 并恢复状态。
 */
public final class ShaderLensLate {

    /**
     * Created on the first capture and kept across frames until release frees it.
     */
    private static TextureTarget mask;
    private static Runnable foreground;
    private static Matrix4f projection;
    private static Matrix4f modelView;
    /**
     * True while draw runs; capture and draw both return early while it is set. As a result, a
     * foreground callback that calls them again does nothing.
     */
    private static boolean drawing;

    public static boolean isDrawing() {
        return drawing;
    }

    /**
     * Drops any pending foreground but keeps the mask target allocated.
     */
    public static void reset() {
        foreground = null;
    }

    /** 保存 stencil 和当前矩阵，安排稍后绘制的前景。 */
    public static void capture(Runnable renderForeground) {
        // Nothing is recorded unless shaders are active and a composite exists, in which case the
        // next draw finds no foreground and returns.
        if (drawing || !OculusCompat.shadersActive()
                || !ScopeLensComposite.hasComposite()) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        RenderTarget main = minecraft.m_91385_();
        int readFramebuffer = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        int drawFramebuffer = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        try {
            if (mask == null) {
                mask = new TextureTarget(main.f_83915_, main.f_83916_, true, Minecraft.f_91002_);
                mask.enableStencil();
            } else if (mask.f_83915_ != main.f_83915_ || mask.f_83916_ != main.f_83916_) {
                mask.m_83941_(main.f_83915_, main.f_83916_, Minecraft.f_91002_);
            }
            // The source is the current draw binding, which may not be main. The read and draw
            // bindings saved above are put back in finally.
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, drawFramebuffer);
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, mask.f_83920_);
            // OpenGL requires nearest filtering for stencil blits.
            GL30.glBlitFramebuffer(0, 0, main.f_83915_, main.f_83916_,
                    0, 0, main.f_83915_, main.f_83916_,
                    GL11.GL_STENCIL_BUFFER_BIT, GL11.GL_NEAREST);
            projection = new Matrix4f(RenderSystem.getProjectionMatrix());
            modelView = new Matrix4f(RenderSystem.getModelViewStack().m_85850_().m_252922_());
            foreground = renderForeground;
        } finally {
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readFramebuffer);
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, drawFramebuffer);
        }
    }

    /** 把 stencil 拷回主目标，绘制镜片合成和前景后复位状态。 */
    public static void draw() {
        if (foreground == null || drawing || ShaderScopeContext.active()) {
            return;
        }
        Runnable renderForeground = foreground;
        // Cleared before drawing so that the callback runs only once, even if it throws.
        foreground = null;
        RenderTarget main = Minecraft.m_91087_().m_91385_();
        int readFramebuffer = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        int drawFramebuffer = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        boolean stencil = GL11.glIsEnabled(GL11.GL_STENCIL_TEST);
        boolean depth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        boolean depthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        int stencilMask = GL11.glGetInteger(GL11.GL_STENCIL_WRITEMASK);
        int stencilFunc = GL11.glGetInteger(GL11.GL_STENCIL_FUNC);
        int stencilRef = GL11.glGetInteger(GL11.GL_STENCIL_REF);
        int stencilValueMask = GL11.glGetInteger(GL11.GL_STENCIL_VALUE_MASK);
        Matrix4f savedProjection = new Matrix4f(RenderSystem.getProjectionMatrix());
        VertexSorting savedSorting = RenderSystem.getVertexSorting();
        PoseStack poseStack = RenderSystem.getModelViewStack();
        poseStack.m_85836_();
        drawing = true;
        try {
            // After m_83947_(true), only the read binding is set explicitly, so the blit writes
            // into whichever draw framebuffer is bound at that point.
            main.m_83947_(true);
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, mask.f_83920_);
            GL30.glBlitFramebuffer(0, 0, main.f_83915_, main.f_83916_,
                    0, 0, main.f_83915_, main.f_83916_,
                    GL11.GL_STENCIL_BUFFER_BIT,
                    GL11.GL_NEAREST);
            GL11.glEnable(GL11.GL_STENCIL_TEST);
            RenderSystem.setProjectionMatrix(projection, savedSorting);
            // The captured model-view is written into the stack entry opened above, which is
            // paired with m_85849_ in finally.
            poseStack.m_85850_().m_252922_().set(modelView);
            RenderSystem.applyModelViewMatrix();
            ScopeLensComposite.draw(new int[0]);
            renderForeground.run();
        } finally {
            drawing = false;
            // The write mask has to be 0xFF before clearing, because a stencil clear only changes
            // writable bits. This resets every stencil value to 0 for the next frame.
            RenderSystem.stencilMask(0xFF);
            RenderSystem.clearStencil(0);
            RenderSystem.clear(GL11.GL_STENCIL_BUFFER_BIT, Minecraft.f_91002_);
            RenderSystem.stencilMask(stencilMask);
            RenderSystem.stencilFunc(stencilFunc, stencilRef, stencilValueMask);
            RenderSystem.depthMask(depthMask);
            if (depth) {
                RenderSystem.enableDepthTest();
            } else {
                RenderSystem.disableDepthTest();
            }
            // The stencil test is switched off only if it was off on entry; otherwise it stays
            // enabled.
            if (!stencil) {
                GL11.glDisable(GL11.GL_STENCIL_TEST);
            }
            RenderSystem.setProjectionMatrix(savedProjection, savedSorting);
            poseStack.m_85849_();
            RenderSystem.applyModelViewMatrix();
            GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, readFramebuffer);
            GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, drawFramebuffer);
        }
    }

    public static void release() {
        reset();
        if (mask != null) {
            mask.m_83930_();
            mask = null;
        }
    }
}
