/*
 * Gives the width of a mask's soft edge from two radii, a transition value and a softness.
 */
package com.torsatra.taczpip.client;

public final class MaskFeatherRules {
    private MaskFeatherRules() {
    }

    public static float width(float baseRadius, float maximumRadius, float transition, double softness) {
        if (!Float.isFinite(baseRadius) || !Float.isFinite(maximumRadius) || !Float.isFinite(transition)
                || !Double.isFinite(softness) || baseRadius <= 0 || maximumRadius <= 0
                || transition >= .98f || softness <= 0) {
            return 0;
        }
        // The width is full up to a transition of 0.9 and fades by smoothstep to zero at 0.98. For
        // example, transition 0.94 with radii 10 and 20 and softness 0.4 gives 10 × 0.4 × 0.5 = 2.
        double progress = Math.max(0, Math.min(1, (transition - .9) / .08));
        double fade = 1 - progress * progress * (3 - 2 * progress);
        return (float) (Math.min(baseRadius, maximumRadius) * Math.min(softness, 1) * fade);
    }
}
