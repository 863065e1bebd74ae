// Stand-in for Minecraft's KeyMapping (host: Minecraft).
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private boolean down;

    public KeyMapping(String name) { this.name = name; }

    /** Readable name: setDown. */
    public void m_7249_(boolean down) { this.down = down; }

    @Override public String toString() { return name; }
}
