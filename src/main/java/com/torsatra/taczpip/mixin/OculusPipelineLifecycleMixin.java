/*
 * Tells ShaderScopeContext when the Iris pipeline manager destroys its pipeline, passing the
 * manager so that scope state tied to it can be dropped.
 */
package com.torsatra.taczpip.mixin;

import com.torsatra.taczpip.client.ShaderScopeContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo @Mixin(targets = "net.irisshaders.iris.pipeline.PipelineManager", remap = false)
public abstract class OculusPipelineLifecycleMixin {
    /**
     * At HEAD this runs before the manager's own teardown steps.
     */
    @Inject(method = "destroyPipeline", at = @At("HEAD"))
    private void taczpip$destroyScope(CallbackInfo ci) { ShaderScopeContext.onManagerDestroyed(this); }
}
