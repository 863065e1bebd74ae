// Stand-in for TaCZ's gun item (host: TaCZ): gun id and attachments live in the stack's tag, an
// attachment under "Attachment<TYPE>" as {id, Count, tag: {AttachmentId, ZoomNumber}}.
package com.tacz.guns.item;

import com.tacz.guns.api.DefaultAssets;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.item.nbt.AttachmentItemDataAccessor;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class GunItem extends Item implements IGun {
    public static ItemStack create(ResourceLocation gunId, ResourceLocation scopeId, int zoomNumber) {
        ItemStack stack = new ItemStack(new GunItem());
        stack.m_41784_().m_128359_("GunId", gunId.toString());
        CompoundTag attachment = new CompoundTag();
        attachment.m_128359_("id", "tacz:attachment");
        attachment.m_128344_("Count", (byte) 1);
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("AttachmentId", scopeId.toString());
        tag.m_128405_(AttachmentItemDataAccessor.ZOOM_NUMBER_TAG, zoomNumber);
        attachment.m_128365_("tag", tag);
        stack.m_41784_().m_128365_("Attachment" + AttachmentType.SCOPE.name(), attachment);
        return stack;
    }

    /**
     * With no scope, or a scope without zoom levels, this returns 1, whereas TaCZ falls back to
     * the gun's own iron-sight zoom.
     */
    @Override
    public float getAimingZoom(ItemStack stack) {
        int zoomNumber = AttachmentItemDataAccessor.getZoomNumberFromTag(getAttachmentTag(stack, AttachmentType.SCOPE));
        return TimelessAPI.getClientAttachmentIndex(getAttachmentId(stack, AttachmentType.SCOPE))
                .map(index -> index.getZoom() == null || index.getZoom().length == 0 ? 1.0F
                        : index.getZoom()[Math.floorMod(zoomNumber, index.getZoom().length)])
                .orElse(1.0F);
    }

    @Override
    public ResourceLocation getGunId(ItemStack stack) {
        return new ResourceLocation(stack.m_41784_().m_128461_("GunId"));
    }

    @Override
    public ResourceLocation getAttachmentId(ItemStack stack, AttachmentType type) {
        CompoundTag tag = getAttachmentTag(stack, type);
        return tag == null ? DefaultAssets.EMPTY_ATTACHMENT_ID : new ResourceLocation(tag.m_128461_("AttachmentId"));
    }

    /**
     * Always returns the empty id in this stub, whereas TaCZ looks up the gun's built-in
     * attachment of this type in its gun data.
     */
    @Override
    public ResourceLocation getBuiltInAttachmentId(ItemStack stack, AttachmentType type) {
        return DefaultAssets.EMPTY_ATTACHMENT_ID;
    }

    @Override
    public CompoundTag getAttachmentTag(ItemStack stack, AttachmentType type) {
        CompoundTag gun = stack.m_41784_();
        String key = "Attachment" + type.name();
        return gun.m_128441_(key) ? gun.m_128469_(key).m_128469_("tag") : null;
    }
}
