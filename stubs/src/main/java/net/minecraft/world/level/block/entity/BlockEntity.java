// Stand-in for Minecraft's BlockEntity (host: Minecraft): a named block entity.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
    private final String name;

    public BlockEntity(String name) { this.name = name; }

    public String getName() { return name; }
}
