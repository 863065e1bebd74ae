package com.torsatra.taczpip.client;

/**
 * Stretches a traced opening outline so its bounding box fills the unit square, which is the
 * 0..1 space ApertureFrame.fit places over the ocular.
 */
public final class NormalizedOpening {
    private NormalizedOpening() {
    }

    /**
     * Takes x,y pairs and returns them mapped so each axis spans exactly 0..1. Fewer than three
     * points, an odd count, a non-finite value or a flat axis gives an empty array.
     */
    public static float[] fit(float[] xy) {
        if (xy.length < 6 || xy.length % 2 != 0) {
            return new float[0];
        }
        float minX = Float.POSITIVE_INFINITY, minY = Float.POSITIVE_INFINITY;
        float maxX = Float.NEGATIVE_INFINITY, maxY = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < xy.length; i += 2) {
            if (!Float.isFinite(xy[i]) || !Float.isFinite(xy[i + 1])) {
                return new float[0];
            }
            minX = Math.min(minX, xy[i]);
            maxX = Math.max(maxX, xy[i]);
            minY = Math.min(minY, xy[i + 1]);
            maxY = Math.max(maxY, xy[i + 1]);
        }
        if (maxX - minX < 1.0E-6F || maxY - minY < 1.0E-6F) {
            return new float[0];
        }
        float[] result = new float[xy.length];
        for (int i = 0; i < xy.length; i += 2) {
            result[i] = (xy[i] - minX) / (maxX - minX);
            result[i + 1] = (xy[i + 1] - minY) / (maxY - minY);
        }
        return result;
    }
}
