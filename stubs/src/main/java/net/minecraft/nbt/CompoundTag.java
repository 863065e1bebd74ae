// Stand-in for Minecraft's CompoundTag (host: Minecraft): named values, with the getters'
// defaults (0, "" or an empty compound) for a missing key.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    /** Readable name: putString. */
    public void m_128359_(String key, String value) { values.put(key, value); }

    /** Readable name: putByte. */
    public void m_128344_(String key, byte value) { values.put(key, value); }

    /** Readable name: putInt. */
    public void m_128405_(String key, int value) { values.put(key, value); }

    /** Readable name: put. */
    public Tag m_128365_(String key, Tag value) {
        values.put(key, value);
        return value;
    }

    /** Readable name: getString. */
    public String m_128461_(String key) { return values.get(key) instanceof String value ? value : ""; }

    /** Readable name: getInt. */
    public int m_128451_(String key) { return values.get(key) instanceof Number value ? value.intValue() : 0; }

    /** Readable name: getCompound. */
    public CompoundTag m_128469_(String key) { return values.get(key) instanceof CompoundTag value ? value : new CompoundTag(); }

    /** Readable name: contains. */
    public boolean m_128441_(String key) { return values.containsKey(key); }

    @Override public String toString() { return values.toString(); }
}
