// Stand-in for Distant Horizons' ForgeMain (host: Distant Horizons 3.3.0): the mod: binds its renderers, runs the passes in each level render.
package com.seibel.distanthorizons.forge;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.seibel.distanthorizons.common.render.openGl.GlDhMetaRenderer_forge;
import com.seibel.distanthorizons.common.render.openGl.postProcessing.antialiasing.GlDhTaaRenderer_forge;
import com.seibel.distanthorizons.common.render.openGl.postProcessing.fade.*;
import com.seibel.distanthorizons.common.render.openGl.postProcessing.fog.GlDhFogRenderer_forge;
import com.seibel.distanthorizons.common.render.openGl.postProcessing.ssao.GlDhSSAORenderer_forge;
import com.seibel.distanthorizons.common.render.openGl.terrain.GlDhTerrainShaderProgram_forge;
import com.seibel.distanthorizons.common.wrappers.minecraft.MinecraftRenderWrapper_forge;
import com.seibel.distanthorizons.core.api.internal.ClientApi;
import com.seibel.distanthorizons.core.dependencyInjection.SingletonInjector;
import com.seibel.distanthorizons.core.render.RenderParams;
import com.seibel.distanthorizons.core.wrapperInterfaces.minecraft.IMinecraftRenderWrapper;
import com.seibel.distanthorizons.core.wrapperInterfaces.render.renderPass.*;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.slf4j.LoggerFactory;

@Mod("distanthorizons")
@Mod.EventBusSubscriber(modid = "distanthorizons", value = Dist.CLIENT)
public class ForgeMain {
    private static final MinecraftRenderWrapper_forge MC_RENDER = new MinecraftRenderWrapper_forge();
    private static final GlDhMetaRenderer_forge META = GlDhMetaRenderer_forge.INSTANCE;
    private static final GlDhTaaRenderer_forge TAA = new GlDhTaaRenderer_forge();

    public ForgeMain() {
        SingletonInjector injector = SingletonInjector.INSTANCE;
        injector.bind(IMinecraftRenderWrapper.class, MC_RENDER);
        injector.bind(IDhMetaRenderer.class, META);
        injector.bind(IDhSsaoRenderer.class, new GlDhSSAORenderer_forge());
        injector.bind(IDhFogRenderer.class, new GlDhFogRenderer_forge());
        injector.bind(IDhFarFadeRenderer.class, new GlDhFarFadeRenderer_forge());
        injector.bind(IDhVanillaFadeRenderer.class, new GlVanillaFadeRenderer_forge());
        injector.bind(IDhAntiAliasRenderer.class, TAA);
    }

    @SubscribeEvent
    public static void renderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) return;
        RenderTarget target = Minecraft.m_91087_().m_91385_();
        MC_RENDER.finalLevelFrameBufferId = target.f_83920_;
        RenderParams params = ClientApi.RENDER_PARAMS;
        params.partialTicks = ClientApi.RENDER_STATE.apiCopy.partialTicks = event.getPartialTick();
        params.width = target.f_83915_;
        params.height = target.f_83916_;
        params.dhProjMvmMatrix.set(new Matrix4f(event.getProjectionMatrix()).mul(event.getPoseStack().m_85850_().m_252922_()));
        META.runRenderPassSetup(params);
        TAA.render(params);
        LoggerFactory.getLogger("host").info("dh lods drawn into framebuffer {} ({}x{}) target={}x{} color={} depth={} frame={}",
                META.activeFramebufferId, META.textureWidth, META.textureHeight, target.f_83915_, target.f_83916_,
                META.activeColorTextureId, META.activeDepthTextureId, GlDhTerrainShaderProgram_forge.INSTANCE.getFrameIndexMod8());
    }
}
