// Stand-in for Blaze3D's VertexConsumer (host: Minecraft): the element-by-element vertex sink.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public interface VertexConsumer {
    /** Readable name: vertex. */
    VertexConsumer m_5483_(double x, double y, double z);

    /** Readable name: color. */
    VertexConsumer m_6122_(int red, int green, int blue, int alpha);

    /** Readable name: uv. */
    VertexConsumer m_7421_(float u, float v);

    /** Readable name: overlayCoords. */
    VertexConsumer m_7122_(int u, int v);

    /** Readable name: uv2 (light). */
    VertexConsumer m_7120_(int u, int v);

    /** Readable name: normal. */
    VertexConsumer m_5601_(float x, float y, float z);

    /** Readable name: endVertex. */
    void m_5752_();

    /** Readable name: defaultColor. */
    void m_7404_(int red, int green, int blue, int alpha);

    /** Readable name: unsetDefaultColor. */
    void m_141991_();

    /** Readable name: color (floats). */
    default VertexConsumer m_85950_(float red, float green, float blue, float alpha) {
        return m_6122_((int) (red * 255), (int) (green * 255), (int) (blue * 255), (int) (alpha * 255));
    }

    /** Readable name: vertex (the whole entity vertex at once). */
    default void m_5954_(float x, float y, float z, float red, float green, float blue, float alpha,
                         float u, float v, int overlay, int light, float normalX, float normalY, float normalZ) {
        m_5483_(x, y, z);
        m_85950_(red, green, blue, alpha);
        m_7421_(u, v);
        m_7122_(overlay & 0xFFFF, overlay >> 16 & 0xFFFF);
        m_7120_(light & 0xFFFF, light >> 16 & 0xFFFF);
        m_5601_(normalX, normalY, normalZ);
        m_5752_();
    }

    /** Readable name: vertex (transformed by a matrix). */
    default VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
        Vector4f position = matrix.transform(new Vector4f(x, y, z, 1.0F));
        return m_5483_(position.x(), position.y(), position.z());
    }
}
