/*
 * Draws ShaderLensLate at the tail of the Iris pipeline's finalizeLevelRendering, after the shader
 * pack's own level work.
 */
package com.torsatra.taczpip.mixin;

import com.torsatra.taczpip.client.ShaderLensLate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "net.irisshaders.iris.pipeline.IrisRenderingPipeline", remap = false)
public abstract class OculusFinalCompositeMixin {
    /**
     * TAIL injects before the last return, so an early return in this method skips the lens draw.
     */
    @Inject(method = "finalizeLevelRendering", at = @At("TAIL"), remap = false)
    private void taczpip$finalLens(CallbackInfo ci) { ShaderLensLate.draw(); }
}
