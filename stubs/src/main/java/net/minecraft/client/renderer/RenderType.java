// Stand-in for Minecraft's RenderType (host: Minecraft): a vertex format, a mode and the state
// shards entityCutout sets up (shader, texture, no blending, LEQUAL depth test whose clear turns
// the depth test off again, as the stock shard does).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.lwjgl.opengl.GL11;

public class RenderType extends RenderStateShard {
    private static final Map<ResourceLocation, RenderType> ENTITY_CUTOUT = new HashMap<>();
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;

    protected RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                         boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
    }

    /** Readable name: entityCutout. */
    public static RenderType m_110452_(ResourceLocation texture) {
        return ENTITY_CUTOUT.computeIfAbsent(texture, key -> new RenderType("entity_cutout", DefaultVertexFormat.NEW_ENTITY,
                VertexFormat.Mode.QUADS, 256, true, false, () -> {
                    RenderSystem.setShader(GameRenderer::getRendertypeEntityCutoutShader);
                    RenderSystem.setShaderTexture(0, key);
                    RenderSystem.disableBlend();
                    RenderSystem.enableDepthTest();
                    RenderSystem.depthFunc(GL11.GL_LEQUAL);
                }, () -> {
                    RenderSystem.disableDepthTest();
                    RenderSystem.depthFunc(GL11.GL_LEQUAL);
                }));
    }

    /** Readable name: format. */
    public VertexFormat m_110508_() { return format; }

    /** Readable name: mode. */
    public VertexFormat.Mode m_173186_() { return mode; }

    /** Readable name: bufferSize. */
    public int m_110507_() { return bufferSize; }

    /** Draws what the builder holds with this type's state set up around the draw. */
    public void draw(BufferBuilder builder) {
        BufferBuilder.RenderedBuffer buffer = builder.m_231175_();
        m_110185_();
        BufferUploader.m_231202_(buffer);
        m_110188_();
    }
}
