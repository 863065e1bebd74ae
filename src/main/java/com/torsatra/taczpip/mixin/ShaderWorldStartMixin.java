package com.torsatra.taczpip.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.torsatra.taczpip.client.ScopeFramebufferPrototype;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands the level render inputs to the scope prototype at the start of
 * LevelRenderer.renderLevel.
 */
@Mixin(value = LevelRenderer.class, priority = 500)
public abstract class ShaderWorldStartMixin {
    /**
     * Priority 500 is below the default of 1000. HEAD hands over the inputs before any level
     * rendering, and require = 1 fails loading if neither name matches.
     */
    @Inject(method = {"renderLevel", "m_109599_"}, at = @At("HEAD"),
            remap = false, require = 1)
    private void taczpip$beforeWorld(PoseStack poseStack, float tickDelta,
            long finishTime, boolean renderBlockOutline, Camera camera,
            GameRenderer renderer, LightTexture lightTexture, Matrix4f projection,
            CallbackInfo ci) {
        // The outline flag, renderer and light texture appear only to match the target signature.
        ScopeFramebufferPrototype.beforeShaderWorld(poseStack, tickDelta, finishTime, camera, projection);
    }
}
