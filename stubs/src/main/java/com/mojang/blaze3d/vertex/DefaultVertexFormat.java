// Stand-in for Blaze3D's DefaultVertexFormat (host: Minecraft).
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    /** Readable name: POSITION. */
    public static final VertexFormat f_85814_ = new VertexFormat("Position");
    /** Readable name: POSITION_TEX. */
    public static final VertexFormat f_85817_ = new VertexFormat("Position", "UV0");
    public static final VertexFormat POSITION_COLOR = new VertexFormat("Position", "Color");
    public static final VertexFormat NEW_ENTITY = new VertexFormat("Position", "Color", "UV0", "UV1", "UV2", "Normal");

    private DefaultVertexFormat() {}
}
