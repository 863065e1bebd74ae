/*
 * Controls Distant Horizons TAA during the scope's world render. If DhTemporalState is disabled,
 * the TAA render is skipped entirely. Otherwise DhTemporalState.beforeRender and afterRender run
 * around the original method. Outside scope world rendering the original runs untouched. require =
 * 1 makes the head injection mandatory whenever the target class is present.
 */
package com.torsatra.taczpip.mixin;

import com.torsatra.taczpip.client.DhTemporalState;
import com.torsatra.taczpip.client.ScopeFramebufferPrototype;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = {
        "com.seibel.distanthorizons.common.render.openGl.postProcessing.antialiasing.GlDhTaaRenderer",
        "com.seibel.distanthorizons.common.render.openGl.postProcessing.antialiasing.GlDhTaaRenderer_forge"
}, remap = false)
public abstract class DhModernTaaMixin {
    @Inject(method = "render(Lcom/seibel/distanthorizons/core/render/RenderParams;)V",
            at = @At("HEAD"), cancellable = true, require = 1)
    private void taczpip$keepMainHistory(@Coerce Object renderParams, CallbackInfo callback) {
        if (!ScopeFramebufferPrototype.isRenderingWorld()) return;
        // When cancelled here, afterRender is also skipped, because the return hook checks the
        // same enabled state.
        if (!DhTemporalState.enabled()) {
            callback.cancel();
            return;
        }
        DhTemporalState.beforeRender(this, renderParams);
    }

    @Inject(method = "render(Lcom/seibel/distanthorizons/core/render/RenderParams;)V", at = @At("RETURN"))
    private void taczpip$historyReady(CallbackInfo callback) {
        if (ScopeFramebufferPrototype.isRenderingWorld() && DhTemporalState.enabled()) {
            DhTemporalState.afterRender(this);
        }
    }
}
