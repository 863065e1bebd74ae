/*
 * Tests whether four 3D points, packed as twelve doubles, enclose any area.
 */
package com.torsatra.taczpip.client;

public final class QuadGeometry {
    private QuadGeometry() {
    }

    /**
     * Checks triangles (p0,p1,p2) and (p0,p2,p3) and returns true if either cross product's
     * squared length exceeds 1e-24, a length above 1e-12; a wrong array length or any non-finite
     * value gives false.
     */
    public static boolean hasArea(double[] p) {
        if (p.length != 12) {
            return false;
        }
        for (double value : p) {
            if (!Double.isFinite(value)) {
                return false;
            }
        }

        for (int index = 1; index < 3; index++) {
            double ax = p[index * 3] - p[0];
            double ay = p[index * 3 + 1] - p[1];
            double az = p[index * 3 + 2] - p[2];
            double bx = p[(index + 1) * 3] - p[0];
            double by = p[(index + 1) * 3 + 1] - p[1];
            double bz = p[(index + 1) * 3 + 2] - p[2];
            double x = ay * bz - az * by;
            double y = az * bx - ax * bz;
            double z = ax * by - ay * bx;
            if (x * x + y * y + z * z > 1.0E-24D) {
                return true;
            }
        }
        return false;
    }
}
