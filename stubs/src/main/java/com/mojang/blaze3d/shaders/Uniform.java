// Stand-in for Blaze3D's Uniform (host: Minecraft): keeps the last value set and uploads it to its
// program location when the shader is applied.
package com.mojang.blaze3d.shaders;

import java.util.Arrays;
import java.util.function.Consumer;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL20;

public class Uniform extends AbstractUniform {
    private final String name;
    private final String type;
    private final float[] values;
    private final int location;
    private final Consumer<String> changed;
    private boolean dirty = true;

    public Uniform(String name, String type, float[] values, int location, Consumer<String> changed) {
        this.name = name;
        this.type = type;
        this.values = values;
        this.location = location;
        this.changed = changed;
    }

    public String getName() { return name; }

    public float[] values() { return values.clone(); }

    @Override public void m_5985_(float x) { setValues(new float[] {x}); }
    @Override public void m_7971_(float x, float y) { setValues(new float[] {x, y}); }
    @Override public void m_5805_(float x, float y, float z, float w) { setValues(new float[] {x, y, z, w}); }
    @Override public void m_5679_(Matrix4f matrix) { setValues(matrix.get(new float[16])); }

    @Override
    public void setValues(float[] set) {
        // A short array overwrites only the leading values, for example two floats into a vec4,
        // and a long one is cut to fit; vanilla ignores a too-short array and logs a warning.
        System.arraycopy(set, 0, values, 0, Math.min(set.length, values.length));
        dirty = true;
        changed.accept(name);
    }

    public void upload() {
        if (!dirty) return;
        dirty = false;
        if (type.equals("matrix4x4")) {
            GL20.glUniformMatrix4fv(location, false, values);
        } else if (type.equals("int")) {
            int[] ints = new int[values.length];
            for (int i = 0; i < ints.length; i++) ints[i] = (int) values[i];
            switch (ints.length) {
                case 1 -> GL20.glUniform1iv(location, ints);
                case 2 -> GL20.glUniform2iv(location, ints);
                case 3 -> GL20.glUniform3iv(location, ints);
                default -> GL20.glUniform4iv(location, ints);
            }
        } else {
            // Every type except matrix4x4 and int is uploaded as a float vector by its length, so
            // a 3x3 matrix with 9 values falls to the four-float branch; vanilla uploads 2x2 and
            // 3x3 matrices as matrices.
            switch (values.length) {
                case 1 -> GL20.glUniform1fv(location, values);
                case 2 -> GL20.glUniform2fv(location, values);
                case 3 -> GL20.glUniform3fv(location, values);
                default -> GL20.glUniform4fv(location, values);
            }
        }
    }

    @Override
    public String toString() {
        return name + "=" + (values.length == 1 ? Float.toString(values[0]) : Arrays.toString(values));
    }
}
