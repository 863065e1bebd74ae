// Stand-in for Minecraft's ParticleEngine (host: Minecraft): logs each time it is asked to draw the
// level's particles, with the target it draws into.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;

import org.slf4j.LoggerFactory;

public class ParticleEngine {
    /** Readable name: render. */
    public void m_107336_(PoseStack pose, MultiBufferSource.BufferSource buffers, LightTexture light, Camera camera,
                          float partialTick) {
        var target = Minecraft.m_91087_().m_91385_();
        LoggerFactory.getLogger("host").info("particles drawn {} target={}x{}", Minecraft.m_91087_().f_91073_.particles(),
                target.f_83915_, target.f_83916_);
    }
}
