/*
 * Builds convex outlines and turns lens outlines into edge-plane arrays for a pupil shader. hull
 * reduces points to a convex polygon of at most LIMIT vertices, returned as a flat x,y float
 * array; ReticleOpening feeds it traced pixels. The plane builders read a LensBounds outline in
 * normalized frame coordinates, scale each edge to pixels and emit four floats per edge: normal x,
 * normal y, a constant and a zero. Rejected input yields an empty array, which PupilUniforms
 * passes on as an edge count of zero.
 */
package com.torsatra.taczpip.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public final class PupilShape {
    public static final int LIMIT = 16;

    private PupilShape() {
    }

    /**
     * One non-finite coordinate rejects the whole input, and fewer than three distinct points or
     * an all-collinear set return an empty array.
     */
    public static float[] hull(List<double[]> points) {
        ArrayList<double[]> sorted = new ArrayList<>();
        for (double[] point : points) {
            if (!Double.isFinite(point[0]) || !Double.isFinite(point[1])) {
                return new float[0];
            }
            sorted.add(point);
        }
        sorted.sort(
                Comparator.<double[]>comparingDouble(point -> point[0]).thenComparingDouble(point -> point[1]));
        ArrayList<double[]> unique = new ArrayList<>();
        for (double[] point : sorted) {
            // Sorting puts exact duplicates next to each other, so comparing with the last kept
            // point removes every repeat.
            if (unique.isEmpty() || !Arrays.equals(point, unique.get(unique.size() - 1))) {
                unique.add(point);
            }
        }
        if (unique.size() < 3) {
            return new float[0];
        }

        ArrayList<double[]> h = new ArrayList<>();
        for (double[] point : unique) {
            // A cross of zero or less pops the middle point, so collinear points never stay as
            // vertices; (0,0),(1,0),(2,0) ends with only the two ends and the size check below
            // rejects it.
            while (h.size() >= 2
                    && cross(h.get(h.size() - 2), h.get(h.size() - 1), point) <= 0.0D) {
                h.remove(h.size() - 1);
            }
            h.add(point);
        }
        // lower marks where the finished lower chain ends, so the upper pass never pops into it.
        int lower = h.size();
        for (int index = unique.size() - 2; index >= 0; index--) {
            double[] point = unique.get(index);
            while (h.size() > lower
                    && cross(h.get(h.size() - 2), h.get(h.size() - 1), point) <= 0.0D) {
                h.remove(h.size() - 1);
            }
            h.add(point);
        }
        // The upper pass ends on the first point again; dropping it leaves each vertex once.
        h.remove(h.size() - 1);
        if (h.size() < 3) {
            return new float[0];
        }

        // Drop the vertex spanning the smallest triangle with its neighbours until the hull fits the limit.
        while (h.size() > LIMIT) {
            int remove = 0;
            double smallest = Double.POSITIVE_INFINITY;
            for (int i = 0; i < h.size(); i++) {
                // Neighbour indices wrap around, and the cross is twice the triangle's area; on a
                // tie the earliest vertex is removed because the test is strict.
                double area = cross(h.get((i + h.size() - 1) % h.size()), h.get(i), h.get((i + 1) % h.size()));
                if (area < smallest) {
                    smallest = area;
                    remove = i;
                }
            }
            h.remove(remove);
        }

        float[] result = new float[h.size() * 2];
        for (int index = 0; index < h.size(); index++) {
            result[index * 2] = (float) h.get(index)[0];
            result[index * 2 + 1] = (float) h.get(index)[1];
        }
        return result;
    }

    /**
     * Z of (b-a)x(c-a): positive for a counter-clockwise turn in x-right, y-up axes, zero when
     * collinear, twice the triangle's signed area.
     */
    private static double cross(double[] a, double[] b, double[] c) {
        return (b[0] - a[0]) * (c[1] - a[1]) - (b[1] - a[1]) * (c[0] - a[0]);
    }

    /** Edge planes of the alpha-shaped outline, relative to the frame center. */
    public static float[] aperturePlanes(LensBounds b, int width, int height) {
        if (b == null || !b.valid() || !b.alphaShaped() || b.outline().length < 6) {
            return new float[0];
        }

        float[] v = b.outline();
        float[] result = new float[(v.length / 2) * 4];
        for (int index = 0; index < v.length / 2; index++) {
            int next = (index + 1) % (v.length / 2);
            double dx = (v[next * 2] - v[index * 2]) * width;
            double dy = (v[next * 2 + 1] - v[index * 2 + 1]) * height;
            double len = Math.hypot(dx, dy);
            // An edge shorter than 0.0001 pixels, such as one between repeated vertices, returns
            // empty instead of dividing by near zero.
            if (len < 0.0001D) {
                return new float[0];
            }
            // Left-hand unit normal; the constant is this normal dotted with the start vertex's
            // pixel offset from the frame center.
            double nx = -dy / len;
            double ny = dx / len;
            result[index * 4] = (float) nx;
            result[index * 4 + 1] = (float) ny;
            result[index * 4 + 2] =
                    (float) (nx * (v[index * 2] - 0.5D) * width + ny * (v[index * 2 + 1] - 0.5D) * height);
        }
        return result;
    }

    /**
     * Converts the outline into edge planes for the pupil shader, centered on the vertex average.
     * Progress scales the opening and expands it toward the full frame near 1.
     */
    public static float[] planes(LensBounds b, float progress, int width, int height) {
        return planes(b, progress, width, height, 0.0F, 0.0F, true);
    }

    public static float[] planes(LensBounds b, float progress, int width, int height, float shiftX, float shiftY) {
        return planes(b, progress, width, height, shiftX, shiftY, true);
    }

    /** Like planes, but centered on the visible eye and without the full-frame expansion. */
    public static float[] eyePlanes(LensBounds b, float progress, int width, int height, float shiftX, float shiftY) {
        return planes(b, progress, width, height, shiftX, shiftY, false);
    }

    /**
     * bboxCenter true keeps the vertex-average center and the full-frame expansion; false uses the
     * eye center when the eye is visible and finite, keeps the scale at p and subtracts 2p from
     * each constant.
     */
    private static float[] planes(
            LensBounds b, float progress, int width, int height, float shiftX, float shiftY, boolean bboxCenter) {
        if (b == null || !b.valid() || b.outline().length < 6 || !Float.isFinite(progress)) {
            return new float[0];
        }
        float[] vertices = b.outline();
        float[] planes = new float[(vertices.length / 2) * 4];
        double centerX = 0.0D;
        double centerY = 0.0D;
        for (int index = 0; index < vertices.length; index += 2) {
            centerX += vertices[index];
            centerY += vertices[index + 1];
        }
        centerX /= vertices.length / 2;
        centerY /= vertices.length / 2;
        if (!bboxCenter && b.eye() != null && b.eye().visible() && b.eye().finite()) {
            centerX = b.eye().centerX();
            centerY = b.eye().centerY();
        }
        double p = Math.max(0.0F, Math.min(1.0F, progress));
        // Smoothstep toward the full-frame scale between progress 0.85 and 0.98.
        double t = Math.max(0.0D, Math.min(1.0D, (p - 0.85D) / 0.13D));
        // At p=0.915 the input is 0.5 and t stays 0.5; at 0.98 or above t is 1.
        t = t * t * (3.0D - 2.0D * t);
        double offsetX = (b.x() - 0.5D) * width - shiftX;
        double offsetY = (b.y() - 0.5D) * height - shiftY;
        for (int index = 0; index < vertices.length / 2; index++) {
            int next = (index + 1) % (vertices.length / 2);
            double x = (vertices[index * 2] - centerX) * width;
            double y = (vertices[index * 2 + 1] - centerY) * height;
            double dx = (vertices[next * 2] - vertices[index * 2]) * width;
            double dy = (vertices[next * 2 + 1] - vertices[index * 2 + 1]) * height;
            double length = Math.hypot(dx, dy);
            if (length < 0.0001D) {
                return new float[0];
            }
            double nx = -dy / length;
            double ny = dx / length;
            // c must be below -0.0001, meaning the center lies strictly on the normal's side of
            // every edge, so an outline wound the other way or a center outside it returns empty.
            double c = nx * x + ny * y;
            if (c >= -0.0001D) {
                return new float[0];
            }
            // Scale at which the edge clears the projected offset plus the rx and ry extents and a
            // 2 pixel margin, never below 1; projections of 30 and 200 with c=-100 give 232/100 =
            // 2.32.
            double full = Math.max(
                    1.0D,
                    (Math.abs(nx * offsetX + ny * offsetY)
                                    + Math.abs(nx) * b.rx() * width
                                    + Math.abs(ny) * b.ry() * height
                                    + 2.0D)
                            / -c);
            // With full 2.32 and p 0.9, t is about 0.33 and the scale about 1.37.
            double scale = bboxCenter ? p + (full - p) * t : p;
            planes[index * 4] = (float) nx;
            planes[index * 4 + 1] = (float) ny;
            planes[index * 4 + 2] =
                    (float) (c * scale + nx * shiftX + ny * shiftY - (bboxCenter ? 0.0D : 2.0D * p));
        }
        return planes;
    }
}
