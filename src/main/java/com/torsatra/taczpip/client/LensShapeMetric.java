/*
 * Turns a lens outline of 3 to 16 points, stored as x,y pairs, into one coefficient pair per edge,
 * or into an empty array.
 */
package com.torsatra.taczpip.client;

public final class LensShapeMetric {
    private LensShapeMetric() {
    }

    public static float[] coefficients(LensBounds lens) {
        if (lens == null || !lens.valid() || lens.outline().length < 6 || lens.outline().length > 32) {
            return new float[0];
        }
        var source = lens.outline();
        var output = new float[source.length];
        // For the edge from point i to the next point, the normal is (-dy, dx) and side is the
        // normal dotted with the centre minus point i. The negated normal divided by side gives a
        // pair a, where a·(p − centre) is 0 at the centre and 1 on the edge line. For a unit
        // square centred at (0.5, 0.5), the edge (0,0) to (1,0) gives side 0.5 and the pair (0,
        // -2).
        for (int i = 0; i < source.length; i += 2) {
            var next = (i + 2) % source.length;
            double edgeX = -(source[next + 1] - source[i + 1]);
            double edgeY = source[next] - source[i];
            double side = edgeX * (lens.x() - source[i]) + edgeY * (lens.y() - source[i + 1]);
            // The centre must lie strictly on the inner side of every edge; otherwise no
            // coefficients are returned.
            if (!Double.isFinite(side) || side <= 1.0e-10) {
                return new float[0];
            }
            output[i] = (float) (-edgeX / side);
            output[i + 1] = (float) (-edgeY / side);
        }
        return output;
    }
}
