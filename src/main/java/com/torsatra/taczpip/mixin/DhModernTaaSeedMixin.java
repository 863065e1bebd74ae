/*
 * Hooks the end of renderPrep in the Distant Horizons TAA shader, under either of its two class
 * names, and passes that shader instance to DhTemporalState so it can seed the TAA history, but
 * only while a scope world is being rendered.
 */
package com.torsatra.taczpip.mixin;

import com.torsatra.taczpip.client.DhTemporalState;
import com.torsatra.taczpip.client.ScopeFramebufferPrototype;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Seeds the Distant Horizons TAA history after renderPrep while the scope
 * world is being rendered.
 */
@Pseudo
@Mixin(targets = {
        "com.seibel.distanthorizons.common.render.openGl.postProcessing.antialiasing.GlDhTaaShader",
        "com.seibel.distanthorizons.common.render.openGl.postProcessing.antialiasing.GlDhTaaShader_forge"
}, remap = false)
public abstract class DhModernTaaSeedMixin {
    @Inject(method = "renderPrep(III)V", at = @At("RETURN"))
    private void taczpip$seed(CallbackInfo ci) {
        // Both checks must hold, so outside a scope render, or with temporal handling off,
        // renderPrep ends untouched.
        if (ScopeFramebufferPrototype.isRenderingWorld() && DhTemporalState.enabled()) {
            DhTemporalState.seedHistory(this);
        }
    }
}
