/*
 * Uses reflection on the Oculus mod's Iris API to decide whether the installed mods allow PiP,
 * whether a shader pack is in use, and to unlock lens colour writes. The resolved instance and
 * methods are cached in static fields. A failed lookup sets unavailable, which keeps allowsPip
 * false from then on.
 */
package com.torsatra.taczpip.client;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;

import net.minecraftforge.fml.ModList;

public final class OculusCompat {
    private static Object api;
    private static Method shaderPackInUse;
    private static Method unlockDepthColor;
    private static boolean unavailable;

    private OculusCompat() {
    }

    public static boolean supportedVersion() {
        // Only an exact match of the version string counts.
        return ModList.get().getModContainerById("oculus")
                .map(container -> "1.8.0".equals(container.getModInfo().getVersion().toString()))
                .orElse(false);
    }

    public static boolean allowsPip() {
        if (!ModList.get().isLoaded("oculus")) return true;
        // When Oculus is present, both it and the Embeddium check must report a supported version.
        if (!supportedVersion() || !EmbeddiumCompat.supportedVersion() || unavailable) return false;
        try {
            if (shaderPackInUse == null) {
                var irisApi = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
                api = irisApi.getMethod("getInstance").invoke(null);
                shaderPackInUse = irisApi.getMethod("isShaderPackInUse");
            }
            // The result is discarded; this call only shows that the method can be invoked.
            shaderPackInUse.invoke(api);
            return true;
        } catch (ReflectiveOperationException | LinkageError exception) {
            unavailable = true;
            LogUtils.getLogger().warn("[TaCZ Enhanced PiP Scopes] Oculus API unavailable; PiP remains disabled", exception);
            return false;
        }
    }

    public static boolean shadersActive() {
        if (!ModList.get().isLoaded("oculus") || !allowsPip()) {
            return false;
        }
        try {
            // Once allowsPip has returned true with Oculus loaded, api and shaderPackInUse are
            // already set.
            return Boolean.TRUE.equals(shaderPackInUse.invoke(api));
        } catch (ReflectiveOperationException exception) {
            return false;
        }
    }

    public static void allowLensColorWrites() {
        if (!shadersActive()) {
            return;
        }
        try {
            if (unlockDepthColor == null) {
                unlockDepthColor = Class.forName("net.irisshaders.iris.gl.blending.DepthColorStorage")
                        .getMethod("unlockDepthColor");
            }
            unlockDepthColor.invoke(null);
        } catch (ReflectiveOperationException exception) {
            // Unlike the checks above, a failure here throws instead of returning false.
            throw new IllegalStateException("Cannot restore lens color mask", exception);
        }
    }
}
