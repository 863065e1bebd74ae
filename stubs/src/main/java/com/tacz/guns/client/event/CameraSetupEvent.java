// Stand-in for TaCZ's CameraSetupEvent (host: TaCZ): while aiming, narrows the world FOV to the
// scope's magnification, and narrows the held item's FOV by the view the stored zoom number picks.
package com.tacz.guns.client.event;

import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.client.other.KeepingItemRenderer;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.item.nbt.AttachmentItemDataAccessor;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.LoggerFactory;

@Mod.EventBusSubscriber(modid = "tacz", value = Dist.CLIENT)
public class CameraSetupEvent {
    private static float aiming(ViewportEvent.ComputeFov event) {
        var player = Minecraft.m_91087_().f_91074_;
        // In this stub the operator returns its stored progress whatever the partial tick is, so
        // the value jumps between ticks instead of easing; TaCZ interpolates the aiming progress
        // across the partial tick.
        return player == null ? 0 : IClientPlayerGunOperator.fromLocalPlayer(player).getClientAimingProgress((float) event.getPartialTick());
    }

    @SubscribeEvent
    public static void applyScopeMagnification(ViewportEvent.ComputeFov event) {
        var stack = KeepingItemRenderer.getRenderer().getCurrentItem();
        IGun gun = IGun.getIGunOrNull(stack);
        if (!event.usedConfiguredFov() || gun == null) return;
        double magnification = 1 + (gun.getAimingZoom(stack) - 1) * aiming(event);
        if (magnification <= 1) return;
        double half = Math.toRadians(event.getFOV() / 2);
        event.setFOV(Math.toDegrees(2 * Math.atan(Math.tan(half) / magnification)));
    }

    @SubscribeEvent
    public static void applyGunModelFovModifying(ViewportEvent.ComputeFov event) {
        var stack = KeepingItemRenderer.getRenderer().getCurrentItem();
        IGun gun = IGun.getIGunOrNull(stack);
        if (event.usedConfiguredFov() || gun == null) return;
        int zoomNumber = AttachmentItemDataAccessor.getZoomNumberFromTag(gun.getAttachmentTag(stack, AttachmentType.SCOPE));
        // This stub logs the zoom number on every FOV event, which TaCZ does not do.
        LoggerFactory.getLogger("host").info("tacz model fov uses zoom number {}", zoomNumber);
        TimelessAPI.getClientAttachmentIndex(gun.getAttachmentId(stack, AttachmentType.SCOPE)).ifPresent(index -> {
            int[] views = index.getViews();
            int view = views == null || views.length == 0 ? 1 : views[Math.floorMod(zoomNumber, views.length)];
            event.setFOV(event.getFOV() - 5 * Math.max(0, view - 1) * aiming(event));
        });
    }
}
