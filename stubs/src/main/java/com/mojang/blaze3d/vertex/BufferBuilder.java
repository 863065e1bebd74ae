// Stand-in for Blaze3D's BufferBuilder (host: Minecraft): collects vertices as floats in the format's order.
package com.mojang.blaze3d.vertex;

import java.util.Arrays;

public class BufferBuilder implements VertexConsumer {
    private float[] data = new float[1024];
    private float[] current = new float[0];
    private int size;
    private int vertices;
    private boolean building;
    private VertexFormat format;
    private VertexFormat.Mode mode;

    /** Readable name: begin. */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (building) throw new IllegalStateException("Already building!");
        this.building = true;
        this.mode = mode;
        this.format = format;
        this.size = 0;
        this.vertices = 0;
        this.current = new float[format.floatsPerVertex()];
        resetCurrent();
    }

    private void resetCurrent() {
        Arrays.fill(current, 0.0F);
        put("Color", 1, 1, 1, 1);
        put("Normal", 0, 0, 1);
    }

    private void put(String element, float... values) {
        int offset = format.offset(element);
        if (offset >= 0) System.arraycopy(values, 0, current, offset, Math.min(values.length, format.size(element)));
    }

    @Override public VertexConsumer m_5483_(double x, double y, double z) { put("Position", (float) x, (float) y, (float) z); return this; }
    @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { put("Color", r / 255F, g / 255F, b / 255F, a / 255F); return this; }
    @Override public VertexConsumer m_7421_(float u, float v) { put("UV0", u, v); return this; }
    @Override public VertexConsumer m_7122_(int u, int v) { put("UV1", u, v); return this; }
    @Override public VertexConsumer m_7120_(int u, int v) { put("UV2", u, v); return this; }
    @Override public VertexConsumer m_5601_(float x, float y, float z) { put("Normal", x, y, z); return this; }
    /**
     * The default colour is ignored here, so each vertex keeps the colour given to m_6122_ or
     * white, while Minecraft's BufferBuilder writes that fixed colour into every vertex until
     * m_141991_ clears it.
     */
    @Override public void m_7404_(int r, int g, int b, int a) {}
    @Override public void m_141991_() {}

    @Override
    public void m_5752_() {
        if (!building) throw new IllegalStateException("Not building!");
        if (size + current.length > data.length) data = Arrays.copyOf(data, Math.max(data.length * 2, size + current.length));
        System.arraycopy(current, 0, data, size, current.length);
        size += current.length;
        vertices++;
        resetCurrent();
    }

    /** Readable name: end. */
    public RenderedBuffer m_231175_() {
        if (!building) throw new IllegalStateException("Not building!");
        building = false;
        return new RenderedBuffer(format, mode, Arrays.copyOf(data, size), vertices);
    }

    public record RenderedBuffer(VertexFormat format, VertexFormat.Mode mode, float[] data, int vertexCount) {
        /** Element indices drawing the buffer as triangles. */
        public int[] indices() {
            if (mode == VertexFormat.Mode.TRIANGLES) {
                int[] result = new int[vertexCount - vertexCount % 3];
                for (int i = 0; i < result.length; i++) result[i] = i;
                return result;
            }
            int quads = vertexCount / 4;
            int[] result = new int[quads * 6];
            for (int q = 0; q < quads; q++) {
                int base = q * 4;
                System.arraycopy(new int[] {base, base + 1, base + 2, base + 2, base + 3, base}, 0, result, q * 6, 6);
            }
            return result;
        }
    }
}
