/*
 * Intercepts the zoom-number lookup inside TACZ's first-person positioning transform and returns
 * OpticsPolicy.modelViewStage of the real value, so the gun's on-screen placement follows the
 * policy's stage instead of the raw tag number.
 */
package com.torsatra.taczpip.mixin;

import com.torsatra.taczpip.client.OpticsPolicy;
import com.tacz.guns.api.item.nbt.AttachmentItemDataAccessor;
import com.tacz.guns.client.event.FirstPersonRenderGunEvent;

import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Passes the zoom number used by
 * FirstPersonRenderGunEvent.applyFirstPersonPositioningTransform through
 * OpticsPolicy.modelViewStage.
 */
@Mixin(value = FirstPersonRenderGunEvent.class, remap = false)
public abstract class FirstPersonPositionMixin {

    @Redirect(method = "applyFirstPersonPositioningTransform",
              at = @At(value = "INVOKE",
                       target = "Lcom/tacz/guns/api/item/nbt/AttachmentItemDataAccessor;getZoomNumberFromTag(Lnet/minecraft/nbt/CompoundTag;)I"))
    private static int taczpip$fixedEyePosition(CompoundTag tag) {
        return OpticsPolicy.modelViewStage(AttachmentItemDataAccessor.getZoomNumberFromTag(tag));
    }
}
