/*
 * Forces GpuShift's block-entity and item-frame cull checks to answer false while
 * ScopeFramebufferPrototype reports a scope world render, so these objects stay visible through
 * the scope, and at other times GpuShift decides as usual.
 */
package com.torsatra.taczpip.mixin;

import com.torsatra.taczpip.client.ScopeFramebufferPrototype;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps GpuShift from culling block entities and item frames while the scope
 * world is being rendered.
 */
@Pseudo
@Mixin(targets = "com.orf.gpushift.client.beta.GpuShiftBetaHooks", remap = false)
public abstract class GpuShiftScopeBudgetMixin {
    @Inject(method = {"shouldCullBlockEntity", "shouldCullItemFrame"}, at = @At("HEAD"),
            cancellable = true, remap = false, require = 1)
    private static void taczpip$preserveScopeTargets(CallbackInfoReturnable<Boolean> cir) {
        if (ScopeFramebufferPrototype.isRenderingWorld()) cir.setReturnValue(false);
    }
}
