/*
 * Describes a lens on screen by its centre and radii as fractions of the screen, plus an outline,
 * a facing value, tilts and an eye projection. The shorter constructors fill in facing 1, tilts 0,
 * no eye and an empty outline.
 */
package com.torsatra.taczpip.client;

public record LensBounds(float x, float y, float rx, float ry, float[] outline,
                         boolean alphaShaped, float facing, float tiltX, float tiltY, EyeProjection eye) {

    public LensBounds(float x, float y, float rx, float ry, float[] outline, boolean alphaShaped,
                      float facing, float tiltX, float tiltY) {
        this(x, y, rx, ry, outline, alphaShaped, facing, tiltX, tiltY, null);
    }

    public LensBounds(float x, float y, float rx, float ry, float[] outline, boolean alphaShaped, float facing) {
        this(x, y, rx, ry, outline, alphaShaped, facing, 0, 0);
    }

    public LensBounds(float x, float y, float rx, float ry, float[] outline, boolean alphaShaped) {
        this(x, y, rx, ry, outline, alphaShaped, 1f);
    }

    public LensBounds(float x, float y, float rx, float ry, float[] outline) {
        this(x, y, rx, ry, outline, false);
    }

    public LensBounds(float x, float y, float rx, float ry) {
        this(x, y, rx, ry, new float[0], false);
    }

    /**
     * Radii of zero make this fail valid(), so it serves as the no-lens value.
     */
    public static final LensBounds INVALID = new LensBounds(0, 0, 0, 0);

    /**
     * The outline and eye are not checked here; only the numbers must be finite and both radii
     * above zero.
     */
    public boolean valid() {
        return Float.isFinite(x) && Float.isFinite(y) && Float.isFinite(rx) && Float.isFinite(ry)
                && Float.isFinite(facing) && Float.isFinite(tiltX) && Float.isFinite(tiltY) && rx > 0 && ry > 0;
    }

    public float pupilRadius(float progress, int fullWidth, int fullHeight) {
        if (!valid()) {
            return 0;
        }
        // Centre fractions become pixel offsets from the screen middle, and the radii are scaled
        // by the full size; for example, x of 0.75 on a screen 1920 wide gives 480.
        return (float) EyeBoxRules.radius(progress, (x - 0.5) * fullWidth, (y - 0.5) * fullHeight,
                rx * fullWidth, ry * fullHeight);
    }
}
