// Stand-in for Blaze3D's Tesselator (host: Minecraft): the shared immediate-mode buffer.
package com.mojang.blaze3d.vertex;

public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();
    private final BufferBuilder builder = new BufferBuilder();

    /** Readable name: getInstance. */
    public static Tesselator m_85913_() {
        return INSTANCE;
    }

    /** Readable name: getBuilder. */
    public BufferBuilder m_85915_() {
        return builder;
    }
}
