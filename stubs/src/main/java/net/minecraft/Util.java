// Stand-in for Minecraft's Util (host: Minecraft).
package net.minecraft;

public final class Util {
    private Util() {}

    /** Readable name: getNanos. */
    public static long m_137569_() {
        return System.nanoTime();
    }
}
