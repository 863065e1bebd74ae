// Stand-in for GpuShift's GpuShiftClientRuntime (host: GpuShift): culls living entities, and at each level render asks its three cull hooks and logs their answers.
package com.orf.gpushift.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.orf.gpushift.client.beta.GpuShiftBetaHooks;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.LoggerFactory;

@Mod.EventBusSubscriber(modid = "gpushift", value = Dist.CLIENT)
public class GpuShiftClientRuntime {
    private static final GpuShiftClientRuntime INSTANCE = new GpuShiftClientRuntime();

    public static GpuShiftClientRuntime getInstance() { return INSTANCE; }

    public boolean shouldCullLivingEntity(Entity entity) { return true; }

    /** Just before the level's entities and block entities are drawn. */
    @SubscribeEvent
    public static void beforeEntities(RenderLevelStageEvent event) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS || level == null) return;
        Entity entity = level.entities().stream().findFirst().orElse(null);
        RenderTarget target = Minecraft.m_91087_().m_91385_();
        LoggerFactory.getLogger("host").info("gpushift cull target={}x{} blockEntity={} itemFrame={} livingEntity={}",
                target.f_83915_, target.f_83916_,
                GpuShiftBetaHooks.shouldCullBlockEntity(level.blockEntities().stream().findFirst().orElse(null)),
                GpuShiftBetaHooks.shouldCullItemFrame(entity), getInstance().shouldCullLivingEntity(entity));
    }
}
