/*
 * A check that runs only outside production and only when the taczpip.menuSmoke system property is
 * set. It waits for 120 unbroken end-phase render ticks on the title screen, then requires all
 * three PiP shaders to be loaded.
 */
package com.torsatra.taczpip.client;

import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

@Mod.EventBusSubscriber(modid = "tacz_pip_scope", value = Dist.CLIENT)
public final class MenuSmokeCheck {
    private static int frames;
    private static boolean success;

    @SubscribeEvent
    public static void frame(TickEvent.RenderTickEvent event) {
        if (FMLEnvironment.production || !Boolean.getBoolean("taczpip.menuSmoke")
                || success || event.phase != TickEvent.Phase.END) {
            return;
        }

        var client = Minecraft.m_91087_();
        // A frame where the screen is not a TitleScreen, or where m_91265_() is non-null, resets
        // the count.
        if (!(client.f_91080_ instanceof TitleScreen) || client.m_91265_() != null) {
            frames = 0;
            return;
        }

        if (++frames < 120) {
            return;
        }

        // success is set before the shader check, so the check runs at most once: a pass logs and
        // calls m_91395_(), and a failure throws.
        success = true;
        if (ScopeImageShader.get() != null && ScopeImageShader.gunComposite() != null && ScopeImageShader.maskFeather() != null) {
            LogUtils.getLogger().info("[TaCZ Enhanced PiP Scopes] Menu smoke PASSED: title screen rendered 120 frames; PiP shaders loaded. No world/ADS validation.");
            client.m_91395_();
            return;
        }
        throw new IllegalStateException("PiP menu smoke check: shaders not loaded");
    }
}
