// Stand-in for Minecraft's Player (host: Minecraft).
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;

public class Player extends LivingEntity {
    private final Inventory inventory = new Inventory();

    public Player(String name) {
        super(name);
    }

    /** Readable name: getInventory. */
    public Inventory m_150109_() { return inventory; }
}
