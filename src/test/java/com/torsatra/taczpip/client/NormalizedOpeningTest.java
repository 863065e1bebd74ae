/*
 * Checks that NormalizedOpening.fit rescales an outline's points so that their bounding box fills
 * 0..1 on both axes. It also checks that an outline with fewer than three points, an odd number of
 * floats, a NaN or zero height gives an empty array.
 */
package com.torsatra.taczpip.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class NormalizedOpeningTest {
    @Test
    void stretchesTheOutlineOverTheUnitSquare() {
        // x spans 0.2 to 0.6 and y spans 0.3 to 0.8, so the point (0.4, 0.8) becomes (0.2/0.4,
        // 0.5/0.5) = (0.5, 1).
        float[] fitted = NormalizedOpening.fit(new float[] {0.2F, 0.3F, 0.6F, 0.3F, 0.4F, 0.8F});
        assertArrayEquals(new float[] {0, 0, 1, 0, 0.5F, 1}, fitted, 1.0E-6F);
    }

    @Test
    void unusableOutlinesGiveNothing() {
        assertEquals(0, NormalizedOpening.fit(new float[] {0, 0, 1, 1}).length);
        assertEquals(0, NormalizedOpening.fit(new float[] {0, 0, 1, 1, 0.5F}).length);
        assertEquals(0, NormalizedOpening.fit(new float[] {0, 0, 1, 1, Float.NaN, 0.5F}).length);
        assertEquals(0, NormalizedOpening.fit(new float[] {0, 0.5F, 0.5F, 0.5F, 1, 0.5F}).length);
    }
}
