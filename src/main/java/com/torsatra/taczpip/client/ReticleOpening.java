/*
 * Traces the clear region of a reticle texture into a convex polygon through PupilShape.hull.
 */
package com.torsatra.taczpip.client;

import java.util.ArrayList;

public final class ReticleOpening {
    private ReticleOpening() {
    }

    /** Convex hull of the outermost nearly transparent pixels of each row, in normalized coordinates. */
    public static float[] trace(int[] pixels, int width, int height) {
        if (width < 2 || height < 2 || pixels.length != width * height) {
            return new float[0];
        }

        ArrayList<double[]> points = new ArrayList<>();
        for (int y = 0; y < height; y++) {
            int left = -1;
            int right = -1;
            for (int x = 0; x < width; x++) {
                // Pixels are read row by row; the top byte of each value is taken as alpha, and
                // alpha below 26 counts as clear.
                if (pixels[y * width + x] >>> 24 < 26) {
                    if (left < 0) {
                        left = x;
                    }
                    right = x;
                }
            }
            if (left >= 0) {
                // Pixel centers are normalized, so left 9 of width 100 becomes 0.095; a row with a
                // single clear pixel adds two equal points, which hull merges.
                points.add(new double[]{(left + 0.5D) / width, (y + 0.5D) / height});
                points.add(new double[]{(right + 0.5D) / width, (y + 0.5D) / height});
            }
        }
        return PupilShape.hull(points);
    }
}
