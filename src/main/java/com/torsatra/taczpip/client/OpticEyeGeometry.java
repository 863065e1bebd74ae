/*
 * Finds a pupil point from a camera position relative to the origin, a plane normal and a radius,
 * or returns an invalid Pupil.
 */
package com.torsatra.taczpip.client;

public final class OpticEyeGeometry {
    private OpticEyeGeometry() {
    }

    public record Pupil(double x, double y, double z, boolean valid) {
    }

    public static Pupil pupil(double cameraX, double cameraY, double cameraZ,
                              double normalX, double normalY, double normalZ, double radius) {
        double length = Math.sqrt(normalX * normalX + normalY * normalY + normalZ * normalZ);
        if (!Double.isFinite(cameraX + cameraY + cameraZ + length + radius) || length < 1.0e-9 || radius <= 0) {
            return new Pupil(0, 0, 0, false);
        }
        normalX /= length;
        normalY /= length;
        normalZ /= length;
        // depth is how far the origin lies ahead of the camera along the normal, and it must
        // exceed 1% of the radius. The camera-to-origin offset, with its normal part removed, is
        // scaled by 4 × radius / depth. For example, camera (2, 0, −10), normal (0, 0, 1) and
        // radius 1 give depth 10, offset (−2, 0, 0), scale 0.4 and pupil (1.2, 0, −10).
        double depth = -(cameraX * normalX + cameraY * normalY + cameraZ * normalZ);
        if (depth <= radius * 0.01) {
            return new Pupil(0, 0, 0, false);
        }
        double x = -cameraX - depth * normalX;
        double y = -cameraY - depth * normalY;
        double z = -cameraZ - depth * normalZ;
        double scale = 4 * radius / depth;
        return new Pupil(cameraX + x * scale, cameraY + y * scale, cameraZ + z * scale, true);
    }
}
