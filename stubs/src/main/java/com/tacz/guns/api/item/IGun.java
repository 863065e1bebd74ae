// Stand-in for TaCZ's IGun (host: TaCZ).
package com.tacz.guns.api.item;

import com.tacz.guns.api.item.attachment.AttachmentType;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public interface IGun {
    static IGun getIGunOrNull(ItemStack stack) {
        return stack != null && stack.m_41720_() instanceof IGun gun ? gun : null;
    }

    /** The zoom of the attachment's current zoom level, 1 without a scope. */
    float getAimingZoom(ItemStack stack);

    ResourceLocation getGunId(ItemStack stack);

    ResourceLocation getAttachmentId(ItemStack stack, AttachmentType type);

    ResourceLocation getBuiltInAttachmentId(ItemStack stack, AttachmentType type);

    /** The attachment item's own tag (its id and zoom number), or null when none is fitted. */
    CompoundTag getAttachmentTag(ItemStack stack, AttachmentType type);
}
