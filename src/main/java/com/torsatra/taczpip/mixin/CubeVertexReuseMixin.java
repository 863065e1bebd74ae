/*
 * Wraps compile on the two TACZ cube types with a per-cube CubeVertexReuse cache. Nothing is
 * reused unless reuse is enabled globally, the current context is eligible and the object is
 * exactly one of the two classes. When the cache renders the polygons, the original compile is
 * cancelled; otherwise it runs as usual.
 */
package com.torsatra.taczpip.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.torsatra.taczpip.client.CubeVertexReuse;
import com.torsatra.taczpip.client.VertexReuseContext;
import com.tacz.guns.client.model.bedrock.BedrockCubeBox;
import com.tacz.guns.client.model.bedrock.BedrockCubePerFace;
import com.tacz.guns.client.model.bedrock.BedrockPolygon;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = {BedrockCubeBox.class, BedrockCubePerFace.class}, remap = false)
public abstract class CubeVertexReuseMixin {
    @Shadow(remap = false) @Final private BedrockPolygon[] polygons;
    @Unique private CubeVertexReuse taczpip$cache;

    @Inject(method = "compile", at = @At("HEAD"), cancellable = true)
    private void taczpip$reuse(
            PoseStack.Pose pose, VertexConsumer vertexConsumer, int lightmapUV,
            int overlayUV, float r, float g, float b, float alpha, CallbackInfo callback
    ) {
        if (!VertexReuseContext.ENABLED) return;
        // The profiling counters record total calls, calls outside an eligible context and calls
        // on subclasses.
        if (VertexReuseContext.PROFILING) VertexReuseContext.cubeCalls++;
        if (!VertexReuseContext.eligible()) {
            if (VertexReuseContext.PROFILING) VertexReuseContext.cubeOutsideScope++;
            return;
        }
        Class<?> type = getClass();
        // Only exact instances of the two cube classes use the cache. Subclasses always go through
        // the original compile.
        if (type != BedrockCubeBox.class && type != BedrockCubePerFace.class) {
            if (VertexReuseContext.PROFILING) VertexReuseContext.cubeSubclass++;
            return;
        }
        // The cache is created on first eligible use and then kept on this cube.
        if (taczpip$cache == null) taczpip$cache = new CubeVertexReuse();
        // A false result leaves the callback uncancelled, so the original compile writes the
        // vertices.
        if (taczpip$cache.render(polygons, pose, vertexConsumer, lightmapUV, overlayUV, r, g, b, alpha)) {
            callback.cancel();
        }
    }
}
