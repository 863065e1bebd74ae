// Stand-in for Blaze3D's AbstractUniform (host: Minecraft): the answer for a name a shader does
// not declare; every set is ignored.
package com.mojang.blaze3d.shaders;

import org.joml.Matrix4f;

public class AbstractUniform {
    /** Readable name: set (one float). */
    public void m_5985_(float x) {}

    /** Readable name: set (two floats). */
    public void m_7971_(float x, float y) {}

    /** Readable name: set (four floats). */
    public void m_5805_(float x, float y, float z, float w) {}

    /** Readable name: set (matrix). */
    public void m_5679_(Matrix4f matrix) {}

    public void setValues(float[] values) {}
}
