/*
 * Brackets each five-argument BedrockModel render between VertexReuseContext.begin, given the
 * model and its display context, and VertexReuseContext.end.
 */
package com.torsatra.taczpip.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.torsatra.taczpip.client.VertexReuseContext;
import com.tacz.guns.client.model.bedrock.BedrockModel;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Opens a vertex reuse scope around TACZ's model render, so the main gun draw captures its cube
 * vertices and the magnified draw made inside it replays them.
 */
@Mixin(value = BedrockModel.class, remap = false)
public abstract class VertexReuseScopeMixin {
    /**
     * Injecting at HEAD runs before any cube is built, so the scope is open for the whole render.
     */
    @Inject(method = "render(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/world/item/ItemDisplayContext;Lnet/minecraft/client/renderer/RenderType;II)V",
            at = @At("HEAD"), require = 1)
    private void taczpip$beginReuse(PoseStack matrixStack, ItemDisplayContext transformType, RenderType renderType,
                                    int light, int overlay, CallbackInfo callback) {
        // Here this is the BedrockModel instance the mixin is applied to.
        VertexReuseContext.begin(this, transformType);
    }

    /**
     * The same full descriptor as the HEAD injection pins this to the same overload, so each begin
     * is paired with an end from that call.
     */
    @Inject(method = "render(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/world/item/ItemDisplayContext;Lnet/minecraft/client/renderer/RenderType;II)V",
            at = @At("RETURN"), require = 1)
    private void taczpip$endReuse(CallbackInfo callback) {
        VertexReuseContext.end();
    }
}
