// Stand-in for Minecraft's NBT Tag (host: Minecraft).
package net.minecraft.nbt;

public interface Tag {
}
