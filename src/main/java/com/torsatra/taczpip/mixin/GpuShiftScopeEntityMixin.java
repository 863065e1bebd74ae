/*
 * Forces GpuShift's living-entity cull check to answer false during a scope world render, so mobs
 * stay drawn through the scope, while outside that render the check runs unchanged.
 */
package com.torsatra.taczpip.mixin;

import com.torsatra.taczpip.client.ScopeFramebufferPrototype;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps GpuShift from culling living entities while the scope world is being
 * rendered.
 */
@Pseudo
@Mixin(targets = "com.orf.gpushift.client.GpuShiftClientRuntime", remap = false)
public abstract class GpuShiftScopeEntityMixin {
    /**
     * Unlike the block-entity hook, this handler is an instance method to match an instance
     * target, and setting the return value at HEAD skips GpuShift's own test.
     */
    @Inject(method = "shouldCullLivingEntity", at = @At("HEAD"),
            cancellable = true, remap = false, require = 1)
    private void taczpip$preserveScopeTargets(CallbackInfoReturnable<Boolean> cir) {
        if (ScopeFramebufferPrototype.isRenderingWorld()) cir.setReturnValue(false);
    }
}
