/*
 * Checks the numeric rules behind the eye box: EyeBoxRules.radius, EyeBoxState.measure over
 * LensBounds, OpticEyeGeometry.pupil, and the fade helpers MaskFeatherRules.width and
 * VisualEffectRules.idle. Each case feeds fixed numbers and asserts the result, covering NaN
 * input, zero size, an invalid or closed eye, and a lens that is off centre or tilted.
 */
package com.torsatra.taczpip.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class EyeBoxRulesTest {
    @Test
    void pupilRadiusOpensToTheBoxAndCoversItNearFullAim() {
        // For a 100 by 50 box, progress 0.5 gives 50. At full progress the radius reaches the
        // diagonal hypot(100, 50) plus a 2 px margin.
        assertEquals(50, EyeBoxRules.radius(0.5, 0, 0, 100, 50), 1.0E-9);
        assertEquals(Math.hypot(100, 50) + 2, EyeBoxRules.radius(1.0, 0, 0, 100, 50), 1.0E-9);
        // Both a NaN progress and a zero-width box give 0, not NaN.
        assertEquals(0, EyeBoxRules.radius(Double.NaN, 0, 0, 100, 50));
        assertEquals(0, EyeBoxRules.radius(1, 0, 0, 0, 50));
    }

    @Test
    void eyeBoxStateFollowsTheEyeOrTheLensPlacement() {
        // Invalid bounds give a state that is limited and has a zero radius.
        EyeBoxState unusable = EyeBoxState.measure(LensBounds.INVALID, 1, 100, 100);
        assertTrue(unusable.limited());
        assertEquals(0, unusable.radius());
        LensBounds withEye = new LensBounds(0.5F, 0.5F, 0.2F, 0.1F, new float[0], false, 1, 0, 0,
                new EyeProjection(0.5F, 0.5F, 0.6F, 0.5F, true));
        EyeBoxState eye = EyeBoxState.measure(withEye, 0.5F, 1000, 1000);
        // The expected value is a 200 px span plus the 2 px margin, scaled by the progress of 0.5,
        // which makes 101.
        assertEquals((200 + 2) * 0.5F, eye.radius(), 1.0E-4);
        // This matches the 0.1 gap between 0.6 and 0.5 in the eye projection, taken across the
        // 1000 px frame.
        assertEquals(100, eye.shiftX(), 1.0E-3, "pupil offset in pixels");
        LensBounds closedEye = new LensBounds(0.5F, 0.5F, 0.2F, 0.1F, new float[0], false, 1, 0, 0, EyeProjection.CLOSED);
        assertEquals(0, EyeBoxState.measure(closedEye, 1, 1000, 1000).visibility());
        LensBounds offCentre = new LensBounds(0.8F, 0.5F, 0.2F, 0.2F);
        // The centre is 0.3 from the middle and the half-size is 0.2, which puts the lens 1.5
        // radii out, where visibility has reached 0.
        assertEquals(0, EyeBoxState.measure(offCentre, 1, 1000, 1000).visibility(), 1.0E-6, "1.5 radii away");
        LensBounds tilted = new LensBounds(0.5F, 0.5F, 0.2F, 0.2F, new float[0], false, 0.5F);
        // The facing value of 0.5 is below the 0.62 threshold given in the message, so the glass
        // is fully hidden.
        assertEquals(0, EyeBoxState.measure(tilted, 1, 1000, 1000).visibility(), 1.0E-6, "facing below 0.62");
    }

    @Test
    void pupilPointNeedsACameraInFrontOfTheLens() {
        OpticEyeGeometry.Pupil pupil = OpticEyeGeometry.pupil(0.4, 0, -2, 0, 0, 1, 0.5);
        assertTrue(pupil.valid());
        assertEquals(0, pupil.x(), 1.0E-9, "scale 4 * 0.5 / 2 = 1 brings it onto the axis");
        // The pupil is invalid when the camera is behind the plane, when the normal is zero or
        // when the radius is zero.
        assertFalse(OpticEyeGeometry.pupil(0, 0, 2, 0, 0, 1, 0.5).valid(), "behind the plane");
        assertFalse(OpticEyeGeometry.pupil(0, 0, -2, 0, 0, 0, 0.5).valid(), "no normal");
        assertFalse(OpticEyeGeometry.pupil(0, 0, -2, 0, 0, 1, 0).valid(), "no radius");
    }

    @Test
    void featherAndIdleGlassFadeOutNearFullAim() {
        // Width 80 times softness 0.1 gives 8 at half progress. It halves to 4 at 0.94 and is 0 at
        // 0.98.
        assertEquals(8, MaskFeatherRules.width(100, 80, 0.5F, 0.1), 1.0E-4);
        assertEquals(4, MaskFeatherRules.width(100, 80, 0.94F, 0.1), 1.0E-4);
        assertEquals(80, MaskFeatherRules.width(100, 80, 0, 5), 1.0E-4, "softness caps at 1");
        assertEquals(0, MaskFeatherRules.width(100, 80, 0.98F, 0.1));
        // Idle glass is 0.25 at progress 0.1 and gone by 0.2. It is always 0 when the flag is
        // false.
        assertEquals(0.25F, VisualEffectRules.idle(0.1F, true, 0.5F), 1.0E-6);
        assertEquals(1, VisualEffectRules.idle(0, true, 2), 1.0E-6);
        assertEquals(0, VisualEffectRules.idle(0, false, 0.5F));
        assertEquals(0, VisualEffectRules.idle(0.2F, true, 0.5F), 1.0E-6);
    }
}
