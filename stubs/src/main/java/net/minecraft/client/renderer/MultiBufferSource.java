// Stand-in for Minecraft's MultiBufferSource (host: Minecraft): only passed along here.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    final class BufferSource implements MultiBufferSource {
    }
}
