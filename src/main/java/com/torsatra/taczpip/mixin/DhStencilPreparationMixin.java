/*
 * Calls DhStencilPreparation.beforeFrame at the head of GameRenderer.render, so the depth/stencil
 * setup runs before anything in the frame is drawn.
 */
package com.torsatra.taczpip.mixin;

import com.torsatra.taczpip.client.DhStencilPreparation;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Prepares the depth/stencil state at the start of every frame.
 */
@Mixin(value = GameRenderer.class, priority = 500)
public abstract class DhStencilPreparationMixin {
    /**
     * Both names are listed with remap off, so the hook matches whichever one is present, and
     * require = 1 turns a failed match into an error instead of a silent skip.
     */
    @Inject(method = {"render(FJZ)V", "m_109093_(FJZ)V"}, at = @At("HEAD"),
            remap = false, require = 1)
    private void taczpip$prepareDepthStencil(CallbackInfo ci) {
        DhStencilPreparation.beforeFrame();
    }
}
