// Stand-in for Minecraft's PostChain (host: Minecraft): the entity outline chain, only held here.
package net.minecraft.client.renderer;

public class PostChain {
    private final String name;

    public PostChain(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
