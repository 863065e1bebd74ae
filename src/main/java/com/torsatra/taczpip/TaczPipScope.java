/*
 * Forge creates the annotated class while loading mods. Its constructor registers
 * PrototypeConfig.SPEC as a client config and subscribes a setup listener on the mod event bus.
 * That listener only logs an error when no mod with id tacz is loaded, and loading continues
 * either way.
 */
package com.torsatra.taczpip;

import com.mojang.logging.LogUtils;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

// Mod entry point: registers the client config and checks for TaCZ during common setup.
@Mod(TaczPipScope.MOD_ID)
public final class TaczPipScope {
    public static final String MOD_ID = "tacz_pip_scope";
    private static final Logger LOGGER = LogUtils.getLogger();

    public TaczPipScope() {
        // CLIENT configs are loaded only on the physical client.
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, PrototypeConfig.SPEC);

        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.addListener(this::onCommonSetup);
    }

    private void onCommonSetup(FMLCommonSetupEvent event) {
        if (!ModList.get().isLoaded("tacz")) {
            LOGGER.error("[TaCZ Enhanced PiP Scopes] TaCZ was not detected");
        }
    }
}
