/*
 * Gives an effect strength that starts at the capped configured intensity and eases to zero as ADS
 * progress runs from 0 to 0.2.
 */
package com.torsatra.taczpip.client;

public final class VisualEffectRules {
    private VisualEffectRules() {
    }

    public static float idle(float adsProgress, boolean active, float configuredIntensity) {
        if (!active || !Float.isFinite(adsProgress) || !Float.isFinite(configuredIntensity)
                || configuredIntensity <= 0.0F) return 0.0F;
        // Smoothstep over that range: progress 0.1 gives blend 0.5, smoothstep 0.5, so intensity
        // 0.8 yields 0.4.
        final float blend = Math.max(0.0F, Math.min(1.0F, adsProgress / 0.2F));
        return Math.min(1.0F, configuredIntensity) * (1.0F - (blend * blend * (3.0F - 2.0F * blend)));
    }
}
