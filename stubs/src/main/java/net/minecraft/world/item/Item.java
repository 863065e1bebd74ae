// Stand-in for Minecraft's Item (host: Minecraft).
package net.minecraft.world.item;

public class Item {
}
