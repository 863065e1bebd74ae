/*
 * Decides whether a scope pass may reuse the main terrain render, allowing it only while the world
 * is being rendered, for one exact Embeddium version, with no shaders active and Distant Horizons
 * not loaded.
 */
package com.torsatra.taczpip.client;

import net.minecraftforge.fml.ModList;

public final class EmbeddiumCompat {
    private EmbeddiumCompat() {
    }

    public static boolean supportedVersion() {
        // Exact string match: any other version, or Embeddium being absent, gives false.
        return ModList.get().getModContainerById("embeddium")
                .map(mod -> "0.3.31+mc1.20.1".equals(mod.getModInfo().getVersion().toString()))
                .orElse(false);
    }

    public static boolean reuseMainTerrain() {
        return ScopeFramebufferPrototype.isRenderingWorld()
                && supportedVersion()
                && !OculusCompat.shadersActive()
                && !DhScopeContext.loaded();
    }
}
