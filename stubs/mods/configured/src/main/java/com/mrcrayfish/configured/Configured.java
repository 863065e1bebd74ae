// Stand-in for Configured's Configured (host: Configured): registers its own small client config and, on the first title-screen frame, opens every mod's config screens (root and each sub-folder) and a search.
package com.mrcrayfish.configured;

import com.mrcrayfish.configured.client.screen.ConfigScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

@Mod("configured")
@Mod.EventBusSubscriber(modid = "configured", value = Dist.CLIENT)
public class Configured {
    private static boolean opened;

    public Configured() {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        builder.define("includeFoldersInSearch", false);
        builder.define("forceConfiguredMenu", false);
        builder.define("changedFormatting", true);
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, builder.build());
    }

    @SubscribeEvent
    public static void titleFrame(TickEvent.RenderTickEvent event) {
        // Configured itself builds a config screen only when the player opens one. This stub
        // instead builds every mod's folder screens and a search, once, on the first frame the
        // title screen is shown.
        if (opened || !(Minecraft.m_91087_().f_91080_ instanceof TitleScreen)) return;
        opened = true;
        for (ModConfig config : ModLoadingContext.get().configs()) {
            List<List<String>> folders = new ArrayList<>(List.of(List.of()));
            for (ForgeConfigSpec.ConfigValue<?> value : config.spec().values()) {
                for (int depth = 1; depth < value.getPath().size(); depth++) {
                    List<String> folder = value.getPath().subList(0, depth);
                    if (!folders.contains(folder)) folders.add(folder);
                }
            }
            for (List<String> folder : folders) new ConfigScreen(config, folder).constructEntries();
            new ConfigScreen(config, List.of()).getSearchResults("in");
        }
    }
}
