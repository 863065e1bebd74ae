// Stand-in for Blaze3D's VertexFormat (host: Minecraft): named float elements in order.
package com.mojang.blaze3d.vertex;

import java.util.List;
import java.util.Map;

public class VertexFormat {
    private static final Map<String, Integer> SIZES =
            Map.of("Position", 3, "Color", 4, "UV0", 2, "UV1", 2, "UV2", 2, "Normal", 3);
    private final List<String> elements;
    private final int[] offsets;
    private final int floats;

    public VertexFormat(String... elements) {
        this.elements = List.of(elements);
        this.offsets = new int[elements.length];
        int total = 0;
        for (int i = 0; i < elements.length; i++) {
            offsets[i] = total;
            total += SIZES.get(elements[i]);
        }
        this.floats = total;
    }

    /** The attribute names a shader binds, in location order. */
    public List<String> getElementAttributeNames() {
        return elements;
    }

    public int floatsPerVertex() {
        return floats;
    }

    /** Float offset of an element in a vertex, or -1 when the format lacks it. */
    public int offset(String element) {
        int index = elements.indexOf(element);
        return index < 0 ? -1 : offsets[index];
    }

    public int size(String element) {
        return SIZES.get(element);
    }

    @Override
    public String toString() {
        return String.join("+", elements);
    }

    public enum Mode {
        TRIANGLES(3), QUADS(4);

        final int primitive;

        Mode(int primitive) {
            this.primitive = primitive;
        }
    }
}
