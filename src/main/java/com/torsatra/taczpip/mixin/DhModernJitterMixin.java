/*
 * Adjusts the Distant Horizons terrain shader while the scope's world view is rendering. At the
 * head of fillUniformData, the frame counter is saved and DhTemporalState schedules it to be
 * restored after the pass. At the return, the frame uniform is overwritten with the jitter
 * DhTemporalState derives from the counter. Outside scope world rendering both hooks do nothing.
 */
package com.torsatra.taczpip.mixin;

import com.torsatra.taczpip.client.DhTemporalState;
import com.torsatra.taczpip.client.ScopeFramebufferPrototype;

import org.lwjgl.opengl.GL20;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(
        targets = {
                "com.seibel.distanthorizons.common.render.openGl.terrain.GlDhTerrainShaderProgram",
                "com.seibel.distanthorizons.common.render.openGl.terrain.GlDhTerrainShaderProgram_forge"
        },
        remap = false
)
public abstract class DhModernJitterMixin {
    @Shadow(remap = false) private int frameIndexMod8;
    @Shadow(remap = false) public int uFrameMod8;

    @Inject(method = "fillUniformData", at = @At("HEAD"))
    private void taczpip$saveCounter(CallbackInfo callback) {
        if (!ScopeFramebufferPrototype.isRenderingWorld()) return;
        // The counter is captured before fillUniformData can change it, so the restore brings back
        // the value from before the scope pass.
        int original = frameIndexMod8;
        DhTemporalState.restoreAfterPass(() -> frameIndexMod8 = original);
    }

    @Inject(method = "fillUniformData", at = @At("RETURN"))
    private void taczpip$scopeJitter(CallbackInfo callback) {
        if (ScopeFramebufferPrototype.isRenderingWorld()) {
            // uFrameMod8 is the uniform location that receives the scope pass's jitter value.
            GL20.glUniform1f(uFrameMod8, DhTemporalState.jitter(frameIndexMod8));
        }
    }
}
