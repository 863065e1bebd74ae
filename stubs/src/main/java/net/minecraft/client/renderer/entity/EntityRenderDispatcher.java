// Stand-in for Minecraft's EntityRenderDispatcher (host: Minecraft): logs each entity it is asked
// to draw, with the target it draws into.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;

import org.slf4j.LoggerFactory;

public class EntityRenderDispatcher {
    /** Readable name: render. */
    public void m_114384_(Entity entity, double x, double y, double z, float yaw, float partialTick,
                          PoseStack pose, MultiBufferSource buffers, int light) {
        var target = Minecraft.m_91087_().m_91385_();
        LoggerFactory.getLogger("host").info("entity drawn {} target={}x{}", entity.getName(), target.f_83915_, target.f_83916_);
    }
}
