// Stand-in for Minecraft's ResourceProvider (host: Minecraft).
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceProvider {
    /** Readable name: open; throws FileNotFoundException for a missing resource. */
    InputStream m_215595_(ResourceLocation location) throws IOException;
}
