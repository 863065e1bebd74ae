/*
 * Registers three client shader programs whenever the game reloads shaders, and keeps the
 * instances the game hands back in static fields for the scope rendering code to fetch. Each
 * program is an anonymous ShaderInstance subclass whose m_173363_ override runs the superclass
 * version first and then calls OculusCompat.allowLensColorWrites. Registration starts by
 * invalidating the current scope frame. The scope_image callback also clears the reticle
 * render-type cache and the aperture-alpha cache. Each getter returns null until its own load
 * callback has run.
 */
package com.torsatra.taczpip.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tacz_pip_scope", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ScopeImageShader {
    /**
     * Assigned only in the scope_image load callback. It is read through get(), which
     * ScopeLensComposite uses as its availability check.
     */
    private static ShaderInstance shader;
    private static ShaderInstance maskFeather;
    private static ShaderInstance gunComposite;

    public static ShaderInstance gunComposite() {
        return gunComposite;
    }

    public static ShaderInstance maskFeather() {
        return maskFeather;
    }
    private ScopeImageShader() {
    }

    @SubscribeEvent
    public static void register(RegisterShadersEvent event) throws IOException {
        // Runs before any program is registered, so the next frame is rebuilt once the new
        // programs are in place.
        ScopeFramebufferPrototype.invalidateFrame();
        event.registerShader(new ShaderInstance(
                        event.getResourceProvider(),
                        new ResourceLocation("tacz_pip_scope", "scope_gun"),
                        DefaultVertexFormat.f_85817_
                ) {
                    @Override
                    public void m_173363_() {
                        super.m_173363_();
                        OculusCompat.allowLensColorWrites();
                    }
                },
                kept -> gunComposite = kept);
        event.registerShader(new ShaderInstance(
                        event.getResourceProvider(),
                        new ResourceLocation("tacz_pip_scope", "scope_mask_feather"),
                        DefaultVertexFormat.f_85817_
                ) {
                    @Override
                    public void m_173363_() {
                        super.m_173363_();
                        OculusCompat.allowLensColorWrites();
                    }
                },
                kept -> maskFeather = kept);
        event.registerShader(new ShaderInstance(
                event.getResourceProvider(),
                new ResourceLocation("tacz_pip_scope", "scope_image"),
                DefaultVertexFormat.f_85817_
        ) {
            @Override
            public void m_173363_() {
                super.m_173363_();
                OculusCompat.allowLensColorWrites();
            }
        }, kept -> {
            shader = kept;
            ReticleRenderType.clearCache();
            ApertureAlpha.clear();
            // Boolean.getBoolean reads a JVM system property, so the checks run only when the game
            // is launched with -Dtaczpip.renderChecks=true.
            if (Boolean.getBoolean("taczpip.renderChecks")) {
                RenderChecks.run();
            }
        });
    }

    public static ShaderInstance get() {
        return shader;
    }
}
