// Stand-in for Minecraft's LivingEntity (host: Minecraft): holds its main-hand item.
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;

public class LivingEntity extends Entity {
    private ItemStack mainHand = ItemStack.f_41583_;

    public LivingEntity(String name) {
        super(name);
    }

    /** Readable name: getMainHandItem. */
    public ItemStack m_21205_() { return mainHand; }

    public void setMainHandItem(ItemStack stack) { mainHand = stack; }
}
