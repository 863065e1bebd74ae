// Stand-in for Minecraft's ResourceManager (host: Minecraft): reads assets/<namespace>/<path> from
// the loaded mods' class path, plus resources the client generates in memory.
package net.minecraft.server.packs.resources;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Minecraft's ResourceManager is an interface, but this stub is a concrete class.
 */
public class ResourceManager implements ResourceProvider {
    private final ClassLoader loader;
    private final Map<ResourceLocation, byte[]> generated = new HashMap<>();

    public ResourceManager(ClassLoader loader) {
        this.loader = loader;
    }

    public void add(ResourceLocation location, byte[] data) {
        generated.put(location, data);
    }

    @Override
    public InputStream m_215595_(ResourceLocation location) throws FileNotFoundException {
        byte[] data = generated.get(location);
        if (data != null) return new ByteArrayInputStream(data);
        InputStream input = loader.getResourceAsStream("assets/" + location.m_135827_() + "/" + location.m_135815_());
        if (input == null) throw new FileNotFoundException(location.toString());
        return input;
    }
}
