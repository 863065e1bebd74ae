// Stand-in for Distant Horizons' ForgeMain (host: Distant Horizons 2.2.1-a): the mod; draws the LODs after the sky of each level render, cleans up on logout.
package com.seibel.distanthorizons.forge;

import com.seibel.distanthorizons.core.render.renderer.LodRenderer;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod("distanthorizons")
@Mod.EventBusSubscriber(modid = "distanthorizons", value = Dist.CLIENT)
public class ForgeMain {
    private static final LodRenderer RENDERER = new LodRenderer();

    @SubscribeEvent
    public static void renderLevel(RenderLevelStageEvent event) {
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) RENDERER.drawLods();
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) { RENDERER.cleanup(); }
}
