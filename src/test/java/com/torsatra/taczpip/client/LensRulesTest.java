/*
 * Tests the integer and boolean rules that pick lenses. LensStencilRules numbers optical lenses
 * for the stencil and gives reticles their reference value. ActiveLensRules picks the nearest
 * lens, ModelViewRules maps a zoom stage to the first stage that shows the same view, and
 * HudOpticRules decides whether a lens's model tree is all emissive.
 */
package com.torsatra.taczpip.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class LensRulesTest {
    @Test
    void stencilIndicesAreOneBasedForOpticalLensesAndReticlesUseTheComplement() {
        // A null entry counts as not optical, so indices(true, ...) returns the 1-based positions
        // 1 and 4.
        List<Boolean> optical = Arrays.asList(true, false, null, true);
        assertArrayEquals(new int[] {1, 4}, LensStencilRules.indices(true, optical, 4));
        // When the flag is false, every lens up to the count is optical, so a count of 2 gives {1,
        // 2}.
        assertArrayEquals(new int[] {1, 2}, LensStencilRules.indices(false, optical, 2), "invalid data: every lens is optical");
        assertFalse(LensStencilRules.optical(false, optical, 127));
        // The count is capped at 127 even when 500 is asked for.
        assertEquals(127, LensStencilRules.indices(false, List.of(), 500).length);
        // With the flag set the reference is 254 minus the index, so 0 gives 254 and 126 gives
        // 128. Without it, the reference is index plus 1.
        assertEquals(254, LensStencilRules.reticleReference(true, 0));
        assertEquals(128, LensStencilRules.reticleReference(true, 126));
        assertEquals(3, LensStencilRules.reticleReference(false, 2));
    }

    @Test
    void nearestLensDecidesAndATieGoesToTheNonOpticalOne() {
        // Lens 0 sits at x 0 and lens 1 at x 10, on the same row.
        double[] x = {0, 10};
        double[] y = {0, 0};
        assertTrue(ActiveLensRules.optical(1, 0, x, y, new boolean[] {true, false}));
        assertFalse(ActiveLensRules.optical(9, 0, x, y, new boolean[] {true, false}));
        // At x 5 both lenses are equally near, and the tie goes to the non-optical lens.
        assertFalse(ActiveLensRules.optical(5, 0, x, y, new boolean[] {true, false}), "tie");
        assertFalse(ActiveLensRules.optical(Double.NaN, 0, x, y, new boolean[] {true, true}));
        // The optical array is one long, so only lens 0 is considered and it wins even from x 9.
        assertTrue(ActiveLensRules.optical(9, 0, x, y, new boolean[] {true}), "only indices in every array count");
    }

    @Test
    void lockedStageIsTheFirstZoomNumberShowingTheSameView() {
        // Views {1, 2, 2}: stage 2 shows view 2, and the first stage showing view 2 is stage 1.
        assertEquals(1, ModelViewRules.stage(2, true, new int[] {1, 2, 2}, 3));
        // Stage 5 wraps to 5 mod 3 = 2, which again locks to stage 1.
        assertEquals(1, ModelViewRules.stage(5, true, new int[] {1, 2, 2}, 3), "wraps around the views");
        assertEquals(0, ModelViewRules.stage(2, false, new int[] {1, 2, 2}, 3), "not a sight");
        assertEquals(2, ModelViewRules.stage(2, true, new int[] {1, 2, 0}, 3), "no view");
        assertEquals(2, ModelViewRules.stage(2, true, new int[] {1, 2, 2}, 0), "no zoom stages");
        assertEquals(-1, ModelViewRules.stage(-1, false, null, 0));
    }

    /**
     * Minimal tree node. The varargs constructor keeps the nested test trees short.
     */
    private record Node(boolean geometry, boolean emissive, List<Node> children) {
        Node(boolean geometry, boolean emissive, Node... children) {
            this(geometry, emissive, List.of(children));
        }
    }

    private static boolean emissiveOnly(Node root) {
        // The rule takes accessors, so any tree shape can be checked without real model classes.
        return HudOpticRules.emissiveOnly(root, Node::children, Node::geometry, Node::emissive);
    }

    @Test
    void aLensIsANativeHudOnlyWhenAllItsGeometryIsEmissive() {
        // The emissive flag on the middle node passes down to its geometry child.
        assertTrue(emissiveOnly(new Node(false, false, new Node(false, true, new Node(true, false)))), "inherited");
        assertFalse(emissiveOnly(new Node(false, false, new Node(true, true), new Node(true, false))), "mixed");
        assertFalse(emissiveOnly(new Node(false, true, new Node(false, false))), "no geometry");
    }
}
