/*
 * Turns a LensBounds measurement and an aim progress into a visible circle radius, a visibility
 * factor and a pixel shift for a screen of the given width and height; missing or invalid input
 * gives a zero-radius state.
 */
package com.torsatra.taczpip.client;

/** Screen-space eye-box interpretation. */
public record EyeBoxState(boolean limited, float radius,
                          float visibility, float shiftX, float shiftY) {
    public EyeBoxState(boolean limited, float radius, float visibility) {
        this(limited, radius, visibility, 0, 0);
    }

    public static EyeBoxState measure(LensBounds bounds, float progress,
                                      int width, int height) {
        if (bounds == null || !bounds.valid() || !Float.isFinite(progress)
                || width <= 0 || height <= 0) return new EyeBoxState(true, 0, 0);
        // With an eye projection, the radius grows linearly with clamped progress up to the larger
        // lens half-size in pixels plus 2, and the shift is the pupil's offset from screen centre
        // in pixels.
        if (bounds.eye() != null) {
            EyeProjection eye = bounds.eye();
            if (!eye.visible() || !eye.finite()) return new EyeBoxState(true, 0, 0);
            float ads = Math.max(0, Math.min(1, progress));
            float maxRadius = Math.max(bounds.rx() * width, bounds.ry() * height) + 2f;
            return new EyeBoxState(true, maxRadius * ads, ads,
                    (eye.pupilX() - .5f) * width,
                    (eye.pupilY() - .5f) * height);
        }
        // Otherwise, visibility is the smallest of clamped progress, a centring factor and a
        // facing factor. The centring factor falls smoothly from 1 at screen centre to 0 when the
        // lens centre sits 1.5 lens half-sizes away; the facing factor reaches 0 once facing drops
        // to 0.62.
        double normalizedDistance = Math.hypot(
                (bounds.x() - .5) / bounds.rx(),
                (bounds.y() - .5) / bounds.ry());
        double centre = 1 - smooth(0, 1.5, normalizedDistance);
        double angle = 1 - smooth(0, .38, 1 - bounds.facing());
        float ads = (float)Math.min(Math.max(0, Math.min(1, progress)),
                Math.min(centre, angle));
        float radius = ads <= 0 ? 0
                : Math.max(bounds.rx() * width, bounds.ry() * height) * ads + 2f * ads;
        // The shift runs against the tilt, scaled by the lens half-size in pixels.
        float shiftX = -bounds.tiltX() * bounds.rx() * width;
        float shiftY = -bounds.tiltY() * bounds.ry() * height;
        return new EyeBoxState(true, radius, ads, shiftX, shiftY);
    }

    /**
     * Smoothstep: 0 at edge0, 1 at edge1, with zero slope at both ends.
     */
    private static double smooth(double edge0, double edge1, double value) {
        double t = Math.max(0, Math.min(1, (value - edge0) / (edge1 - edge0)));
        return t * t * (3 - 2 * t);
    }
}
