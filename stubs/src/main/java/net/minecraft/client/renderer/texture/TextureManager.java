// Stand-in for Minecraft's TextureManager (host: Minecraft): loads PNG textures from the resource
// manager on first use (a checkerboard when missing) and registers dynamic textures.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.slf4j.LoggerFactory;

/**
 * A location that fails to load is cached with its own new 16x16 checkerboard, unlike Minecraft,
 * which hands back its single shared missing texture.
 */
public class TextureManager {
    private final ResourceManager resources;
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();
    private final Map<String, Integer> prefixes = new HashMap<>();

    public TextureManager(ResourceManager resources) {
        this.resources = resources;
    }

    public AbstractTexture getTexture(ResourceLocation location) {
        return textures.computeIfAbsent(location, this::load);
    }

    private AbstractTexture load(ResourceLocation location) {
        NativeImage image;
        try (InputStream input = resources.m_215595_(location)) {
            image = NativeImage.m_85058_(input);
        } catch (IOException missing) {
            image = new NativeImage(16, 16);
            for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) image.m_84988_(x, y, (x < 8) == (y < 8) ? 0xFFFF00FF : 0xFF000000);
        }
        return new DynamicTexture(image);
    }

    /** Readable name: register (a dynamic texture under a generated name). */
    public ResourceLocation m_118490_(String prefix, DynamicTexture texture) {
        int count = prefixes.merge(prefix, 1, Integer::sum);
        ResourceLocation location = new ResourceLocation("minecraft", "dynamic/" + prefix + "_" + count);
        textures.put(location, texture);
        LoggerFactory.getLogger("host").info("dynamic texture registered {}", location);
        return location;
    }

    /** Readable name: release. */
    public void m_118513_(ResourceLocation location) {
        AbstractTexture texture = textures.remove(location);
        if (texture != null) texture.close();
        LoggerFactory.getLogger("host").info("texture released {}", location);
    }
}
