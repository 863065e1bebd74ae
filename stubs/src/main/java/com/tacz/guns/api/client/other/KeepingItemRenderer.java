// Stand-in for TaCZ's KeepingItemRenderer (host: TaCZ): the item the first-person view shows.
package com.tacz.guns.api.client.other;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;

public class KeepingItemRenderer {
    private static final KeepingItemRenderer INSTANCE = new KeepingItemRenderer();

    public static KeepingItemRenderer getRenderer() { return INSTANCE; }

    public ItemStack getCurrentItem() {
        var player = Minecraft.m_91087_().f_91074_;
        return player == null ? ItemStack.f_41583_ : player.m_21205_();
    }
}
