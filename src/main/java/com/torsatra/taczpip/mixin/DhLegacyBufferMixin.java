package com.torsatra.taczpip.mixin;

import com.torsatra.taczpip.client.DhScopeContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Swaps the legacy Distant Horizons renderer's buffers for the scope's own just before it reads
 * the target viewport size, so the scope pass sizes and draws into separate buffers.
 */
@Pseudo
@Mixin(targets = "com.seibel.distanthorizons.core.render.renderer.LodRenderer", remap = false)
public abstract class DhLegacyBufferMixin {
    @Inject(method = "setupGLStateAndRenderObjects", remap = false, require = 1, at = @At(value = "INVOKE",
            target = "Lcom/seibel/distanthorizons/core/wrapperInterfaces/minecraft/IMinecraftRenderWrapper;getTargetFrameBufferViewportWidth()I"))
    private void taczpip$scopeBuffers(CallbackInfo ci) {
        // Outside an active scope context this does nothing.
        DhScopeContext.prepareBuffers(this);
    }
}
