/*
 * Cancels Embeddium's terrain set-up at its head whenever EmbeddiumCompat.reuseMainTerrain() says
 * so, leaving the renderer with the terrain state the main view already built.
 */
package com.torsatra.taczpip.mixin;

import com.torsatra.taczpip.client.EmbeddiumCompat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips Embeddium's terrain set-up during the scope pass, which then reuses the main view's.
 */
@Pseudo
@Mixin(targets = "me.jellysquid.mods.sodium.client.render.SodiumWorldRenderer", remap = false)
public abstract class EmbeddiumTerrainReuseMixin {
    /**
     * require = 1 makes Mixin report an error if no setupTerrain is found to hook; the plugin has
     * already skipped this mixin when the target class is absent.
     */
    @Inject(method = "setupTerrain", at = @At("HEAD"), cancellable = true, remap = false, require = 1)
    private void taczpip$reuseMainTerrain(CallbackInfo ci) {
        if (EmbeddiumCompat.reuseMainTerrain()) ci.cancel();
    }
}
