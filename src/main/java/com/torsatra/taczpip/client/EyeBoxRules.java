/*
 * Blends a radius from progress times the larger half-extent toward one that covers the whole
 * rectangle as seen from the origin, easing in smoothly as progress goes from 0.85 to 0.98.
 * Non-finite or non-positive input yields 0.
 */
package com.torsatra.taczpip.client;

public final class EyeBoxRules {
    private EyeBoxRules() {}

    public static double radius(double progress, double cx, double cy, double halfW, double halfH) {
        if (!Double.isFinite(progress) || !Double.isFinite(cx) || !Double.isFinite(cy)
                || !Double.isFinite(halfW) || !Double.isFinite(halfH)
                || halfW <= 0 || halfH <= 0) return 0;
        double p = Math.max(0, Math.min(1, progress));
        double visible = Math.max(halfW, halfH) * p;
        double closed = Math.hypot(cx, cy) + Math.hypot(halfW, halfH) + 2;
        double cap = Math.max(0, Math.min(1, (p - 0.85) / 0.13));
        cap = cap * cap * (3 - 2 * cap);
        return visible + (closed - visible) * cap;
    }
}
