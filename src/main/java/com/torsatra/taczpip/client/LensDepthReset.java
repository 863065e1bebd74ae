/*
 * Draws a full-screen quad that changes only the depth buffer, then restores every piece of render
 * state it touched. The projection, vertex sorting, shader, depth test, depth write, depth
 * function, cull, stencil mask and colour mask are all read before any change. The finally block
 * puts them back even if drawing fails.
 */
package com.torsatra.taczpip.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.GameRenderer;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.system.MemoryStack;

public final class LensDepthReset {
    private LensDepthReset() {
    }

    public static void clear() {
        var projection = new Matrix4f(RenderSystem.getProjectionMatrix());
        var sorting = RenderSystem.getVertexSorting();
        var shader = RenderSystem.getShader();

        boolean depth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        boolean mask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        boolean cull = GL11.glIsEnabled(GL11.GL_CULL_FACE);
        int func = GL11.glGetInteger(GL11.GL_DEPTH_FUNC);
        int stencilMask = GL11.glGetInteger(GL11.GL_STENCIL_WRITEMASK);
        var modelViewStack = RenderSystem.getModelViewStack();

        try (var stack = MemoryStack.stackPush()) {
            var colorMask = stack.malloc(4);
            // The four colour-mask bytes live in stack memory that is only valid inside this try
            // block, so the restore below must run before the block closes.
            GL11.glGetBooleanv(GL11.GL_COLOR_WRITEMASK, colorMask);

            // This call on the model-view stack is paired with the one in the finally block. It
            // sits before the inner try, so the second call runs only if the first one did.
            modelViewStack.m_85836_();
            try {
                modelViewStack.m_166856_();
                RenderSystem.applyModelViewMatrix();
                // Under an identity projection, the corner coordinates of ±1 below are clip-space
                // positions, so the quad spans the whole viewport.
                RenderSystem.setProjectionMatrix(new Matrix4f(), sorting);
                RenderSystem.setShader(GameRenderer::m_172808_);
                // With colour and stencil writes off and a depth test that always passes with
                // writes on, the quad replaces each pixel's depth and nothing else. Culling is off
                // so the winding of the quad does not matter.
                RenderSystem.colorMask(false, false, false, false);
                RenderSystem.stencilMask(0);
                RenderSystem.enableDepthTest();
                RenderSystem.depthFunc(GL11.GL_ALWAYS);
                RenderSystem.depthMask(true);
                RenderSystem.disableCull();

                var builder = Tesselator.m_85913_().m_85915_();
                builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85814_);
                // A clip-space z of 1 gives the far depth value under the default depth range.
                builder.m_5483_(-1, -1, 1).m_5752_();
                builder.m_5483_(1, -1, 1).m_5752_();
                builder.m_5483_(1, 1, 1).m_5752_();
                builder.m_5483_(-1, 1, 1).m_5752_();
                BufferUploader.m_231202_(builder.m_231175_());
            } finally {
                RenderSystem.colorMask(colorMask.get(0) != 0, colorMask.get(1) != 0,
                        colorMask.get(2) != 0, colorMask.get(3) != 0);
                RenderSystem.stencilMask(stencilMask);
                RenderSystem.depthFunc(func);
                RenderSystem.depthMask(mask);
                if (depth) {
                    RenderSystem.enableDepthTest();
                } else {
                    RenderSystem.disableDepthTest();
                }
                if (cull) {
                    RenderSystem.enableCull();
                } else {
                    RenderSystem.disableCull();
                }
                RenderSystem.setShader(() -> shader);
                RenderSystem.setProjectionMatrix(projection, sorting);
                modelViewStack.m_85849_();
                RenderSystem.applyModelViewMatrix();
            }
        }
    }
}
