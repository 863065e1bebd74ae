// Stand-in for Forge's RenderHandEvent (host: Forge): the first-person item draw.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;

/**
 * Forge's also carries hand, buffers, light and swing data; only three here.
 */
public class RenderHandEvent extends Event {
    private final PoseStack poseStack;
    private final float partialTick;
    private final ItemStack itemStack;

    public RenderHandEvent(PoseStack poseStack, float partialTick, ItemStack itemStack) {
        this.poseStack = poseStack;
        this.partialTick = partialTick;
        this.itemStack = itemStack;
    }

    public PoseStack getPoseStack() { return poseStack; }

    public float getPartialTick() { return partialTick; }

    public ItemStack getItemStack() { return itemStack; }
}
