// Stand-in for Oculus's Iris (host: Oculus): holds the pipeline manager and, with a shader pack, begins each level render (counters, captured state, terrain program), finalizes the frame before the GUI and destroys the pipeline on logout.
package net.irisshaders.iris;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.irisshaders.iris.api.v0.IrisApi;
import net.irisshaders.iris.compat.sodium.impl.shader_overrides.IrisChunkProgramOverrides;
import net.irisshaders.iris.pipeline.IrisRenderingPipeline;
import net.irisshaders.iris.pipeline.PipelineManager;
import net.irisshaders.iris.pipeline.WorldRenderingPipeline;
import net.irisshaders.iris.uniforms.CapturedRenderingState;
import net.irisshaders.iris.uniforms.SystemTimeUniforms;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod.EventBusSubscriber(modid = "oculus", value = Dist.CLIENT)
public class Iris {
    public static final Logger LOG = LoggerFactory.getLogger("host");
    private static PipelineManager pipelineManager;
    /** Sodium's chunk renderer holds one; it asks it for its terrain program. */
    private static IrisChunkProgramOverrides chunkPrograms;

    public static PipelineManager getPipelineManager() {
        if (pipelineManager == null) pipelineManager = new PipelineManager(dimension -> new IrisRenderingPipeline());
        return pipelineManager;
    }

    public static String target() {
        RenderTarget target = Minecraft.m_91087_().m_91385_();
        return target.f_83915_ + "x" + target.f_83916_;
    }

    private static boolean packInUse() { return IrisApi.getInstance().isShaderPackInUse(); }

    /** Iris begins at renderLevel's HEAD; the first stage event is the stand-in's nearest point. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void beginLevelRendering(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY || !packInUse()) return;
        WorldRenderingPipeline pipeline = getPipelineManager().preparePipeline("minecraft:overworld");
        SystemTimeUniforms.COUNTER.beginFrame();
        SystemTimeUniforms.TIMER.beginFrame(System.nanoTime());
        CapturedRenderingState.INSTANCE.setGbufferModelView(event.getPoseStack().m_85850_().m_252922_());
        CapturedRenderingState.INSTANCE.setGbufferProjection(event.getProjectionMatrix());
        CapturedRenderingState.INSTANCE.setTickDelta(event.getPartialTick());
        if (chunkPrograms == null) chunkPrograms = new IrisChunkProgramOverrides();
        Object program = chunkPrograms.getProgramOverride("solid", "sodium:terrain");
        LOG.info("oculus level render target={} frame={} {} terrain {}", target(), SystemTimeUniforms.COUNTER.getAsInt(), pipeline, program);
    }

    /** Iris finalizes after the hand it draws itself; here the held gun is drawn before the GUI. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void finalizeLevelRendering(RenderGuiEvent.Post event) {
        WorldRenderingPipeline pipeline = packInUse() ? getPipelineManager().getPipelineNullable() : null;
        if (pipeline != null) pipeline.finalizeLevelRendering();
    }

    /** Iris destroys the pipeline when the level is cleared, ahead of Forge's logout event. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void clearLevel(ClientPlayerNetworkEvent.LoggingOut event) {
        if (packInUse()) getPipelineManager().destroyPipeline();
    }
}
