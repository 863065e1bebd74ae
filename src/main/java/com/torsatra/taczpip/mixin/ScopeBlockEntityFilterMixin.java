/*
 * Cancels BlockEntityRenderDispatcher.render during a scope world render when PIP_BLOCK_ENTITIES
 * is off, so block entities are left out of the scope image, and normal rendering is not affected.
 */
package com.torsatra.taczpip.mixin;

import com.torsatra.taczpip.PrototypeConfig;
import com.torsatra.taczpip.client.ScopeFramebufferPrototype;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BlockEntityRenderDispatcher.class)
public abstract class ScopeBlockEntityFilterMixin {
    @Inject(method = {"render", "m_112267_"}, at = @At("HEAD"), cancellable = true, remap = false, require = 1)
    private void taczpip$filter(CallbackInfo ci) {
        // The setting is read on every call, so changing it takes effect with the next block
        // entity drawn.
        if (ScopeFramebufferPrototype.isRenderingWorld() && !PrototypeConfig.PIP_BLOCK_ENTITIES.get()) ci.cancel();
    }
}
