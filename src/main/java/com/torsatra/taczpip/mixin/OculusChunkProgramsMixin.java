/*
 * Hooks the Iris chunk program overrides so that ShaderScopeContext can keep a separate set of
 * chunk programs for the scope view. When routing is on, program lookups are answered from that
 * set instead of the stock one, and when the stock shaders are deleted, the separate programs tied
 * to the same overrides instance are discarded first.
 */
package com.torsatra.taczpip.mixin;

import com.torsatra.taczpip.client.ShaderScopeContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo @Mixin(targets = "net.irisshaders.iris.compat.sodium.impl.shader_overrides.IrisChunkProgramOverrides", remap = false)
public abstract class OculusChunkProgramsMixin {
    @Inject(method = "deleteShaders", at = @At("HEAD"))
    private void taczpip$deleteSeparate(CallbackInfo ci) { ShaderScopeContext.discardPrograms(this); }

    @Inject(method = "getProgramOverride", at = @At("HEAD"), cancellable = true, remap = false)
    private void taczpip$separatePrograms(@Coerce Object pass, @Coerce Object vertex,
            CallbackInfoReturnable<Object> cir) {
        if (ShaderScopeContext.shouldRoutePrograms())
            cir.setReturnValue(ShaderScopeContext.program(this, pass, vertex));
    }
}
