/*
 * Sizes the scope render target from a resolution percentage and limits how often a new capture is
 * due under a frame-rate cap.
 */
package com.torsatra.taczpip.client;

public final class PipPerformanceRules {
    private PipPerformanceRules() {
    }

    /**
     * The percent is clamped to 25..100 and the result is kept at least 1, so 1920 at 10 percent
     * gives 480.
     */
    public static int dimension(int screenDimension, int resolutionPercent) {
        int percent = Math.max(25, Math.min(100, resolutionPercent));
        return Math.max(1, (int) Math.round(screenDimension * percent / 100.0D));
    }

    /**
     * Also true when the clock reads earlier than the last capture; at 60 fps the required gap is
     * 16,666,666 ns.
     */
    public static boolean due(boolean hasCachedFrame, long nowNanos, long lastCaptureNanos, int maxFps) {
        if (!hasCachedFrame || maxFps <= 0 || nowNanos < lastCaptureNanos) {
            return true;
        }

        long interval = 1_000_000_000L / maxFps;
        return nowNanos - lastCaptureNanos >= interval;
    }
}
