/*
 * Eases a zoom factor toward each newly requested target, restarting from the value reached so far
 * when the target changes mid-transition.
 */
package com.torsatra.taczpip.client;

/**
 * Interrupt-continuous smoothstep over reciprocal zoom.  All callers must share one clock.
 */
public final class ZoomTransition {
    private double from = Double.NaN, target, durationNanos;
    private long start;
    public void reset() { from = Double.NaN; }

    public double update(double requested, long now, double seconds) {
        if (!Double.isFinite(requested) || requested < 1.0 || !Double.isFinite(seconds) || seconds < 0.0)
            throw new IllegalArgumentException("Invalid zoom transition");
        if (Double.isNaN(from)) {
            // The first update after construction or reset snaps to the requested zoom with no
            // transition.
            from = target = requested; start = now; durationNanos = seconds * 1_000_000_000.0;
        }
        double current = value(now);
        if (requested != target) {
            from = current; target = requested; start = now; durationNanos = seconds * 1_000_000_000.0;
        }
        // A zero duration returns the new target immediately.
        return durationNanos <= 0.0 ? target : current;
    }

    private double value(long now) {
        double t = durationNanos <= 0.0 ? 1.0 : Math.max(0.0, Math.min(1.0, (now - start) / durationNanos));
        double s = t * t * (3.0 - 2.0 * t);
        // Interpolating 1/zoom: from 1 to 4 at s = 0.5 gives 1 / (0.5 + 0.125) = 1.6, not 2.5.
        return 1.0 / (((1.0 - s) / from) + s / target);
    }
}
