// Stand-in for Minecraft's BlockEntityRenderDispatcher (host: Minecraft): logs each block entity it
// is asked to draw, with the target it draws into.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.slf4j.LoggerFactory;

public class BlockEntityRenderDispatcher {
    /** Readable name: render. */
    public void m_112267_(BlockEntity blockEntity, float partialTick, PoseStack pose, MultiBufferSource buffers) {
        var target = Minecraft.m_91087_().m_91385_();
        LoggerFactory.getLogger("host").info("block entity drawn {} target={}x{}", blockEntity.getName(), target.f_83915_, target.f_83916_);
    }
}
