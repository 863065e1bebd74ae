/*
 * Cancels EntityRenderDispatcher.render during a scope world render when PIP_ENTITIES is off,
 * which keeps entities out of the scope image while leaving the main view alone.
 */
package com.torsatra.taczpip.mixin;

import com.torsatra.taczpip.PrototypeConfig;
import com.torsatra.taczpip.client.ScopeFramebufferPrototype;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(EntityRenderDispatcher.class)
public abstract class ScopeEntityFilterMixin {
    @Inject(method = {"render", "m_114384_"}, at = @At("HEAD"), cancellable = true, remap = false, require = 1)
    private void taczpip$filter(CallbackInfo ci) {
        // The setting is read on every call, so changing it applies to the next entity drawn.
        if (ScopeFramebufferPrototype.isRenderingWorld() && !PrototypeConfig.PIP_ENTITIES.get()) ci.cancel();
    }
}
