/*
 * Adds CLOSED, the value used wherever no eye projection can be formed, and finite(), which
 * reports whether all four coordinates are finite numbers.
 */
package com.torsatra.taczpip.client;

/**
 * Eye and pupil centres projected to normalised [0, 1] screen coordinates.
 */
public record EyeProjection(float centerX, float centerY, float pupilX, float pupilY,
                            boolean visible) {
    public static final EyeProjection CLOSED = new EyeProjection(0, 0, 0, 0, false);

    public boolean finite() {
        return Float.isFinite(centerX) && Float.isFinite(centerY)
                && Float.isFinite(pupilX) && Float.isFinite(pupilY);
    }
}
