package com.torsatra.taczpip.client;

/**
 * Decides which pixels of a reticle face lie outside its opening, so the solid surround can be
 * cleared while the markings inside the opening stay.
 */
public final class ReticleMaskRules {
    private ReticleMaskRules() {
    }

    /**
     * Marks every pixel whose centre lies outside the convex opening traced by ReticleOpening.
     * A face without an opening of at least three corners marks nothing.
     */
    public static boolean[] exterior(int[] argb, int width, int height) {
        boolean[] marks = new boolean[argb.length];
        float[] opening = ReticleOpening.trace(argb, width, height);
        if (opening.length < 6) {
            return marks;
        }
        int corners = opening.length / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double px = (x + 0.5D) / width;
                double py = (y + 0.5D) / height;
                for (int i = 0; i < corners; i++) {
                    int next = (i + 1) % corners;
                    double ex = opening[next * 2] - opening[i * 2];
                    double ey = opening[next * 2 + 1] - opening[i * 2 + 1];
                    // The hull turns the same way at every corner, so a point on the other side of
                    // any edge is outside it; the tolerance keeps pixels on an edge inside.
                    if (ex * (py - opening[i * 2 + 1]) - ey * (px - opening[i * 2]) < -1.0E-6D) {
                        marks[y * width + x] = true;
                        break;
                    }
                }
            }
        }
        return marks;
    }
}
