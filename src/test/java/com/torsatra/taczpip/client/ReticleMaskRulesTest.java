/*
 * Checks ReticleMaskRules.exterior on a 32 by 32 ARGB reticle. The mark array should flag the
 * opaque surround outside the round opening, but not the opaque cross-hair inside it and not the
 * clear glass. A face with no opening marks nothing.
 */
package com.torsatra.taczpip.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ReticleMaskRulesTest {
    private static final int SIZE = 32;
    private static final int BLACK = 0xFF000000;

    /** A black face with a round opening of radius 12 and a cross-hair through it. */
    private static int[] reticle() {
        int[] pixels = new int[SIZE * SIZE];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // Pixels in column 15 and row 15 stay black, which draws the cross-hair through
                // the clear disc of radius 12.
                boolean open = Math.hypot(x - 15.5, y - 15.5) < 12 && x != 15 && y != 15;
                pixels[y * SIZE + x] = open ? 0 : BLACK;
            }
        }
        return pixels;
    }

    @Test
    void clearsTheSurroundAndKeepsTheCrossHair() {
        boolean[] marks = ReticleMaskRules.exterior(reticle(), SIZE, SIZE);
        assertTrue(marks[0], "corner of the surround");
        // At x 1 the pixel is still outside the disc, so it belongs to the surround even though it
        // lies on the cross-hair row.
        assertTrue(marks[15 * SIZE + 1], "surround left of the opening, on the cross-hair row");
        assertFalse(marks[15 * SIZE + 15], "cross-hair centre");
        // At x 6, about 9.5 px from the centre, the arm lies inside the opening and must stay.
        assertFalse(marks[15 * SIZE + 6], "cross-hair arm inside the opening");
        assertFalse(marks[10 * SIZE + 10], "open glass");
    }

    @Test
    void aFaceWithoutOpeningKeepsEverything() {
        int[] solid = new int[SIZE * SIZE];
        java.util.Arrays.fill(solid, BLACK);
        // With no clear pixel there is no opening to bound the surround, so nothing is marked.
        for (boolean mark : ReticleMaskRules.exterior(solid, SIZE, SIZE)) assertFalse(mark);
    }
}
