/*
 * Picks the lens point nearest to (x, y) by squared distance and reports whether that lens is
 * optical; non-finite input gives false.
 */
package com.torsatra.taczpip.client;

/**
 * @Description 按距离最近的镜片点判定是否为光学镜片；距离相同时非光学优先。
 */
public final class ActiveLensRules {
    private ActiveLensRules() {
    }

    public static boolean optical(double x, double y, double[] lensX, double[] lensY, boolean[] lensOptical) {
        if (!Double.isFinite(x) || !Double.isFinite(y)) {
            return false;
        }
        double preferred = Double.POSITIVE_INFINITY;
        boolean result = false;
        // Only the first entries up to the shortest of the three arrays are read.
        int active = Math.min(lensOptical.length, Math.min(lensX.length, lensY.length));
        for (int i = 0; i < active; i++) {
            double dx = x - lensX[i];
            double dy = y - lensY[i];
            double distance = dx * dx + dy * dy;
            if (!Double.isFinite(distance)) {
                continue;
            }
            // Distances within 1e-10 tie, and a tied non-optical lens forces false, so (0,0)
            // against optical (1,0) and plain (-1,0) returns false.
            if (distance < preferred - 1.0E-10) {
                preferred = distance;
                result = lensOptical[i];
            } else if (Math.abs(distance - preferred) <= 1.0E-10 && !lensOptical[i]) {
                result = false;
            }
        }
        return result;
    }
}
