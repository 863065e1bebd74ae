// Stand-in for Minecraft's ItemStack (host: Minecraft): an item with an optional tag.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;

public final class ItemStack {
    /** Readable name: EMPTY. */
    public static final ItemStack f_41583_ = new ItemStack(null);
    private final Item item;
    private CompoundTag tag;

    public ItemStack(Item item) {
        this.item = item;
    }

    /** Readable name: getItem. */
    public Item m_41720_() { return item; }

    /** Readable name: isEmpty. */
    public boolean m_41619_() { return item == null; }

    /** Readable name: getTag. */
    public CompoundTag m_41783_() { return tag; }

    /** Readable name: getOrCreateTag. */
    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }
}
