// Stand-in for TaCZ's AttachmentItemDataAccessor (host: TaCZ): an attachment's stored zoom number.
package com.tacz.guns.api.item.nbt;

import net.minecraft.nbt.CompoundTag;

public interface AttachmentItemDataAccessor {
    String ZOOM_NUMBER_TAG = "ZoomNumber";

    static int getZoomNumberFromTag(CompoundTag tag) {
        return tag == null ? 0 : tag.m_128451_(ZOOM_NUMBER_TAG);
    }
}
