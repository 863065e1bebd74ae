/*
 * Tests the scope pass's timing and sizing rules. PipPerformanceRules.dimension clamps a
 * render-target percentage and due applies a frame cap. The ZoomTransition tests depend on one
 * shared instance whose state carries across calls, so their order matters. FovRules.bypass
 * combines four flags.
 */
package com.torsatra.taczpip.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ScopePassRulesTest {
    @Test
    void targetSizeFollowsTheClampedPercentage() {
        // 50 % of 1920 is 960. 10 % is raised to 25 %, giving 480, and 400 % is cut to 100 %.
        assertEquals(960, PipPerformanceRules.dimension(1920, 50));
        assertEquals(480, PipPerformanceRules.dimension(1920, 10), "below 25 % counts as 25 %");
        assertEquals(1920, PipPerformanceRules.dimension(1920, 400));
        // 25 % of 1 px would be 0.25, so the result is held at 1.
        assertEquals(1, PipPerformanceRules.dimension(1, 25), "never below one pixel");
    }

    @Test
    void frameCapKeepsTheCachedFrameUntilTheIntervalPasses() {
        long second = 1_000_000_000L;
        // At 30 frames a second the interval is a thirtieth of a second, so a wait of one
        // thirty-first is still too soon.
        assertFalse(PipPerformanceRules.due(true, second + second / 31, second, 30));
        assertTrue(PipPerformanceRules.due(true, second + second / 30, second, 30));
        assertTrue(PipPerformanceRules.due(false, second, second, 30), "nothing cached");
        assertTrue(PipPerformanceRules.due(true, second, second, 0), "no cap");
        // A current time before the last frame counts as due, not as a very long wait.
        assertTrue(PipPerformanceRules.due(true, 0, second, 30), "clock went back");
    }

    @Test
    void zoomTransitionSnapsFirstThenEasesOverTheReciprocal() {
        ZoomTransition transition = new ZoomTransition();
        // The first update snaps straight to the target.
        assertEquals(2.0, transition.update(2.0, 0, 1.0));
        assertEquals(2.0, transition.update(8.0, 0, 1.0), "a retarget starts from the current zoom");
        // The ease runs on 1/zoom, from 1/2 = 0.5 toward 1/8 = 0.125. Halfway is 0.3125, and
        // 1/0.3125 = 3.2.
        assertEquals(3.2, transition.update(8.0, 500_000_000L, 1.0), 1.0E-9, "halfway between 1/2 and 1/8");
        assertEquals(8.0, transition.update(8.0, 2_000_000_000L, 1.0), 1.0E-9);
        // Retargeting to 2 at the same moment starts from the current 8, so nothing jumps.
        double interrupted = transition.update(2.0, 2_000_000_000L, 1.0);
        assertEquals(8.0, interrupted, 1.0E-9, "no jump when interrupted");
        transition.reset();
        // After reset, a duration of zero makes every change instant.
        assertEquals(4.0, transition.update(4.0, 0, 0.0));
        assertEquals(6.0, transition.update(6.0, 1, 0.0), "zero seconds is instant");
        // A zoom of 0.5 and a NaN duration are both rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> transition.update(0.5, 2, 0.2));
        assertThrows(IllegalArgumentException.class, () -> transition.update(4.0, 2, Double.NaN));
    }

    @Test
    void worldFovIsBypassedOnlyWhenEveryConditionHolds() {
        // Any one false flag turns the bypass off.
        assertTrue(FovRules.bypass(true, true, true, true));
        assertFalse(FovRules.bypass(true, true, true, false));
        assertFalse(FovRules.bypass(false, true, true, true));
    }
}
