// Stand-in for TaCZ's FirstPersonRenderGunEvent (host: TaCZ): draws the held gun in first person,
// moved from the hip towards the aiming position of the scope view the stored zoom number picks.
package com.tacz.guns.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.client.gameplay.IClientPlayerGunOperator;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.api.item.nbt.AttachmentItemDataAccessor;
import com.tacz.guns.client.model.bedrock.BedrockPart;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;
import org.slf4j.LoggerFactory;

@Mod.EventBusSubscriber(modid = "tacz", value = Dist.CLIENT)
public class FirstPersonRenderGunEvent {
    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        ItemStack stack = event.getItemStack();
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null) return;
        TimelessAPI.getClientGunIndex(gun.getGunId(stack)).ifPresent(index -> {
            float aiming = IClientPlayerGunOperator.fromLocalPlayer(Minecraft.m_91087_().f_91074_)
                    .getClientAimingProgress(event.getPartialTick());
            PoseStack pose = event.getPoseStack();
            pose.m_85836_();
            applyFirstPersonPositioningTransform(pose, stack, aiming);
            index.getGunModel().render(pose, stack, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND,
                    RenderType.m_110452_(index.getModelTexture()), LightTexture.FULL_BRIGHT, 0);
            pose.m_85849_();
            event.setCanceled(true);
        });
    }

    public static void applyFirstPersonPositioningTransform(PoseStack pose, ItemStack stack, float aiming) {
        IGun gun = IGun.getIGunOrNull(stack);
        int zoomNumber = AttachmentItemDataAccessor.getZoomNumberFromTag(gun.getAttachmentTag(stack, AttachmentType.SCOPE));
        // This stub logs the zoom number on every first-person draw, which TaCZ does not do.
        LoggerFactory.getLogger("host").info("tacz first-person position uses zoom number {}", zoomNumber);
        // The aiming position puts the picked view's eye point on the camera axis.
        Vector3f eye = TimelessAPI.getClientAttachmentIndex(gun.getAttachmentId(stack, AttachmentType.SCOPE)).map(index -> {
            int[] views = index.getViews();
            int view = views == null || views.length == 0 ? 1 : views[Math.floorMod(zoomNumber, views.length)];
            List<BedrockPart> path = index.getAttachmentModel().getScopeViewPath(view - 1);
            Vector3f point = new Vector3f();
            if (path != null) for (BedrockPart part : path) point.add(part.x / 16.0F, part.y / 16.0F, part.z / 16.0F);
            return point;
        }).orElse(new Vector3f());
        pose.m_252880_(0.12F * (1 - aiming) - eye.x() * aiming, -0.1F * (1 - aiming) - eye.y() * aiming, -0.3F);
    }
}
