package com.torsatra.taczpip.mixin;

import com.torsatra.taczpip.PrototypeConfig;
import com.torsatra.taczpip.client.ScopeFramebufferPrototype;

import net.minecraft.client.particle.ParticleEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ParticleEngine.class)
public abstract class ScopeParticleFilterMixin {
    @Inject(method = {"render", "m_107336_"}, at = @At("HEAD"), cancellable = true, remap = false, require = 1)
    private void taczpip$filter(CallbackInfo ci) {
        // Particles are skipped only during the scope world pass with PIP_PARTICLES off; other
        // passes ignore the setting.
        if (ScopeFramebufferPrototype.isRenderingWorld() && !PrototypeConfig.PIP_PARTICLES.get()) ci.cancel();
    }
}
