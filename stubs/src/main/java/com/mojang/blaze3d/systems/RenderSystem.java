// Stand-in for Blaze3D's RenderSystem (host: Minecraft): keeps the projection, model-view stack,
// shader, shader textures and colour, and forwards depth, blend, cull, stencil and colour-mask
// calls straight to OpenGL so they can be read back from GL.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;

public final class RenderSystem {
    private static Thread renderThread;
    private static Matrix4f projectionMatrix = new Matrix4f();
    private static VertexSorting vertexSorting = VertexSorting.DISTANCE_TO_ORIGIN;
    private static Matrix3f inverseViewRotationMatrix = new Matrix3f();
    private static final PoseStack MODEL_VIEW_STACK = new PoseStack();
    private static final Matrix4f MODEL_VIEW_MATRIX = new Matrix4f();
    private static ShaderInstance shader;
    private static final int[] SHADER_TEXTURES = new int[12];
    private static final float[] SHADER_COLOR = {1, 1, 1, 1};

    private RenderSystem() {}

    /** Called once by the client on the thread that owns the GL context. */
    public static void initRenderThread() {
        renderThread = Thread.currentThread();
    }

    public static void assertOnRenderThread() {
        if (Thread.currentThread() != renderThread) {
            throw new IllegalStateException("Rendersystem called from wrong thread");
        }
    }

    public static Matrix4f getProjectionMatrix() { return projectionMatrix; }

    public static void setProjectionMatrix(Matrix4f matrix, VertexSorting sorting) {
        projectionMatrix = new Matrix4f(matrix);
        vertexSorting = sorting;
    }

    public static VertexSorting getVertexSorting() { return vertexSorting; }

    public static Matrix3f getInverseViewRotationMatrix() { return inverseViewRotationMatrix; }

    public static void setInverseViewRotationMatrix(Matrix3f matrix) { inverseViewRotationMatrix = new Matrix3f(matrix); }

    public static PoseStack getModelViewStack() { return MODEL_VIEW_STACK; }

    public static Matrix4f getModelViewMatrix() { return MODEL_VIEW_MATRIX; }

    public static void applyModelViewMatrix() {
        MODEL_VIEW_MATRIX.set(MODEL_VIEW_STACK.m_85850_().m_252922_());
    }

    public static void setShader(Supplier<ShaderInstance> supplier) { shader = supplier.get(); }

    public static ShaderInstance getShader() { return shader; }

    /**
     * An out-of-range unit throws here, while Minecraft ignores a unit outside its 12 slots.
     */
    public static void setShaderTexture(int unit, int texture) { SHADER_TEXTURES[unit] = texture; }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
        SHADER_TEXTURES[unit] = Minecraft.m_91087_().m_91097_().getTexture(texture).getId();
    }

    public static int getShaderTexture(int unit) { return SHADER_TEXTURES[unit]; }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        SHADER_COLOR[0] = red;
        SHADER_COLOR[1] = green;
        SHADER_COLOR[2] = blue;
        SHADER_COLOR[3] = alpha;
    }

    public static float[] getShaderColor() { return SHADER_COLOR; }

    /**
     * Unlike this stub, which sends each of these calls straight to OpenGL from any thread,
     * Minecraft first asserts the render thread and goes through GlStateManager, which caches much
     * of this state and skips a GL call that would not change it.
     */
    public static void enableDepthTest() { GL11.glEnable(GL11.GL_DEPTH_TEST); }
    public static void disableDepthTest() { GL11.glDisable(GL11.GL_DEPTH_TEST); }
    public static void depthFunc(int function) { GL11.glDepthFunc(function); }
    public static void depthMask(boolean write) { GL11.glDepthMask(write); }
    public static void enableBlend() { GL11.glEnable(GL11.GL_BLEND); }
    public static void disableBlend() { GL11.glDisable(GL11.GL_BLEND); }

    public static void blendFuncSeparate(int sourceRgb, int destinationRgb, int sourceAlpha, int destinationAlpha) {
        GL14.glBlendFuncSeparate(sourceRgb, destinationRgb, sourceAlpha, destinationAlpha);
    }

    /** Minecraft's default blend function, which its GUI and render-state shards leave in place. */
    public static void defaultBlendFunc() {
        blendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);
    }

    public static void enableCull() { GL11.glEnable(GL11.GL_CULL_FACE); }
    public static void disableCull() { GL11.glDisable(GL11.GL_CULL_FACE); }

    public static void colorMask(boolean red, boolean green, boolean blue, boolean alpha) {
        GL11.glColorMask(red, green, blue, alpha);
    }

    public static void stencilMask(int mask) { GL11.glStencilMask(mask); }
    public static void stencilFunc(int function, int reference, int mask) { GL11.glStencilFunc(function, reference, mask); }
    public static void stencilOp(int fail, int depthFail, int pass) { GL11.glStencilOp(fail, depthFail, pass); }
    public static void clearStencil(int value) { GL11.glClearStencil(value); }
    public static void clearDepth(double depth) { GL11.glClearDepth(depth); }
    public static void clearColor(float red, float green, float blue, float alpha) { GL11.glClearColor(red, green, blue, alpha); }
    /**
     * The onOsx flag is ignored in this stub, while in Minecraft a true value makes the clear also
     * read and discard the pending GL error.
     */
    public static void clear(int mask, boolean onOsx) { GL11.glClear(mask); }
    public static void viewport(int x, int y, int width, int height) { GL11.glViewport(x, y, width, height); }
}
