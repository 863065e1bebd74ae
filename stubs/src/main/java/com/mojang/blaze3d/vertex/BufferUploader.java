// Stand-in for Blaze3D's BufferUploader (host: Minecraft): draws a finished buffer with the bound
// shader through a real vertex array, and logs each draw with its shader, stencil test, the
// uniforms the caller set since that shader's previous draw and the colour blend function.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.renderer.ShaderInstance;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BufferUploader {
    private static final Logger LOG = LoggerFactory.getLogger("host");
    private static final String[] FUNCTIONS = {"NEVER", "LESS", "EQUAL", "LEQUAL", "GREATER", "NOTEQUAL", "GEQUAL", "ALWAYS"};
    private static int vertexArray, vertexBuffer, indexBuffer;

    private BufferUploader() {}

    /** Readable name: drawWithShader. */
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        ShaderInstance shader = RenderSystem.getShader();
        if (shader == null) throw new IllegalStateException("No shader bound for draw");
        for (int unit = 0; unit < 12; unit++) shader.m_173350_("Sampler" + unit, RenderSystem.getShaderTexture(unit));
        // Only the samplers, the two matrices and the colour modulator are set here, while
        // Minecraft also fills the inverse view rotation, fog, glint, texture matrix, game time,
        // screen size and line width uniforms and the shader lights before applying the shader.
        shader.setAutomatic("ModelViewMat", RenderSystem.getModelViewMatrix());
        shader.setAutomatic("ProjMat", RenderSystem.getProjectionMatrix());
        shader.setAutomatic("ColorModulator", RenderSystem.getShaderColor());
        shader.m_173363_();
        if (vertexArray == 0) {
            vertexArray = GL30.glGenVertexArrays();
            vertexBuffer = GL15.glGenBuffers();
            indexBuffer = GL15.glGenBuffers();
        }
        GL30.glBindVertexArray(vertexArray);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vertexBuffer);
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, buffer.data(), GL15.GL_DYNAMIC_DRAW);
        VertexFormat format = buffer.format();
        int stride = format.floatsPerVertex() * Float.BYTES;
        int location = 0;
        for (String element : format.getElementAttributeNames()) {
            GL20.glEnableVertexAttribArray(location);
            GL20.glVertexAttribPointer(location++, format.size(element), GL11.GL_FLOAT, false, stride,
                    (long) format.offset(element) * Float.BYTES);
        }
        while (location < 8) GL20.glDisableVertexAttribArray(location++);
        int[] indices = buffer.indices();
        GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
        GL15.glBufferData(GL15.GL_ELEMENT_ARRAY_BUFFER, indices, GL15.GL_DYNAMIC_DRAW);
        GL11.glDrawElements(GL11.GL_TRIANGLES, indices.length, GL11.GL_UNSIGNED_INT, 0L);
        GL30.glBindVertexArray(0);
        shader.m_173362_();
        // This log line is the stub's own, since Minecraft logs nothing on a draw.
        LOG.info("draw shader={} vertices={} stencil={} set={} blend={}", shader.getName(), buffer.vertexCount(), stencil(),
                shader.takeChangedUniforms(), GL11.glIsEnabled(GL11.GL_BLEND) ? GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB) + ","
                        + GL11.glGetInteger(GL14.GL_BLEND_DST_RGB) : "off");
    }

    private static String stencil() {
        if (!GL11.glIsEnabled(GL11.GL_STENCIL_TEST)) return "off";
        int function = GL11.glGetInteger(GL11.GL_STENCIL_FUNC) - GL11.GL_NEVER;
        return (function >= 0 && function < FUNCTIONS.length ? FUNCTIONS[function] : "?") + "," + GL11.glGetInteger(GL11.GL_STENCIL_REF)
                + "," + GL11.glGetInteger(GL11.GL_STENCIL_VALUE_MASK);
    }
}
