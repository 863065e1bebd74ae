// Stand-in for Minecraft's Inventory (host: Minecraft): only the selected hotbar slot.
package net.minecraft.world.entity.player;

public class Inventory {
    /** Readable name: selected. */
    public int f_35977_;
}
