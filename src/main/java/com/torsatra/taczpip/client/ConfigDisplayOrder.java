/*
 * Reorders config screen entries through reflection. When the screen's active config reports mod
 * id tacz_pip_scope, each entry is ranked by where its label appears among the strings derived
 * from KEYS. Otherwise, or on any reflective or runtime failure, the fallback comparator alone is
 * used.
 */
package com.torsatra.taczpip.client;

import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.language.I18n;

/**
 * @Description 仅对本模组的配置界面按 KEYS 顺序重排条目，其余情况使用原排序。
 */
public final class ConfigDisplayOrder {
    /**
     * List order is display order, and each key's index is its rank.
     */
    public static final List<String> KEYS = List.of(
            "enableWorldFovPrototype", "enableLensComposite", "zoomTransitionSeconds",
            "lockOpticalModelView", "showGunInsidePipLens",
            "lensEffects", "lensDistortion", "distortionStrength",
            "edgeRefraction", "edgeRefractionStrength",
            "chromaticAberration", "chromaticStrength",
            "lensVignette", "vignetteStrength",
            "peripheralBlur", "peripheralBlurStrength",
            "eyeboxEffect", "maskEdgeSoftness",
            "lensCoating", "coatingStrength",
            "lensReflection", "reflectionStrength",
            "lensHaze", "hazeStrength",
            "lensGhost", "ghostStrength",
            "surfaceTexture", "surfaceTextureType", "surfacePattern",
            "lensDirt", "dirtStrength",
            "lensScratches", "scratchStrength", "scratchSize", "scratchDensity",
            "gunFocusBlur", "gunBlurStrength",
            "idleGlass", "idleGlassStrength",
            "performance", "pipResolution", "pipMaxFps",
            "pipEntities", "pipBlockEntities", "pipParticles");

    private ConfigDisplayOrder() {
    }

    public static void sort(Object configScreen, List<Object> entries, Comparator<Object> fallback) {
        try {
            Object active = configScreen.getClass().getMethod("getActiveConfig").invoke(configScreen);
            if (!"tacz_pip_scope".equals(active.getClass().getMethod("getModId").invoke(active))) {
                entries.sort(fallback);
                return;
            }
            Map<String, Integer> ranks = new HashMap<>();
            for (int i = 0; i < KEYS.size(); ++i) {
                // Ranks are keyed by the string I18n.m_118938_ returns for each prefixed key, so
                // an entry matches only when its getLabel result is that same string.
                ranks.put(I18n.m_118938_("tacz_pip_scope.config." + KEYS.get(i)), i);
            }
            // Ranks are resolved once per entry and held by object identity, so the comparator
            // does no reflection and equal-looking entries stay separate.
            Map<Object, Integer> resolved = new IdentityHashMap<>();
            for (Object entry : entries) {
                String label = (String) entry.getClass().getMethod("getLabel").invoke(entry);
                // Unlisted labels get Integer.MAX_VALUE and sort after every listed entry.
                resolved.put(entry, ranks.getOrDefault(label, Integer.MAX_VALUE));
            }
            // Ties, including all unlisted entries, are ordered by the original comparator.
            entries.sort(Comparator.<Object>comparingInt(resolved::get).thenComparing(fallback));
        } catch (ReflectiveOperationException | RuntimeException exception) {
            entries.sort(fallback);
        }
    }
}
