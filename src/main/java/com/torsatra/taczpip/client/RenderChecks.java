/*
 * Development-only self-test, run on the render thread, that throws IllegalStateException on the
 * first failed condition and logs a pass line for each group. run performs a Mixin audit, checks
 * Embeddium terrain reuse when that mod is loaded, checks ReticleBackgroundFilter on a small part
 * tree, then compares GL depth state around a stone-texture render type and its reticle overlay.
 * The depth test, depth mask, depth function, shader and texture 0 are saved first and put back in
 * a finally block, so a failing check leaves them as they were.
 */
package com.torsatra.taczpip.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.logging.LogUtils;
import com.tacz.guns.client.model.bedrock.BedrockPart;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Camera;
import net.minecraft.client.GraphicsStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.lwjgl.opengl.GL11;
import org.spongepowered.asm.mixin.MixinEnvironment;

public final class RenderChecks {
    private RenderChecks() {
    }

    /**
     * All failures go through here, so every message carries the same "PiP render check failed:"
     * prefix.
     */
    private static void require(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException("PiP render check failed: " + message);
        }
    }

    public static void run() {
        // Returns at once in production, so none of the checks below run there.
        if (FMLEnvironment.production) {
            return;
        }

        RenderSystem.assertOnRenderThread();
        MixinEnvironment.getCurrentEnvironment().audit();
        checkEmbeddiumTerrainReuse();
        checkReticleBackground();
        boolean depth = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        boolean write = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        int func = GL11.glGetInteger(GL11.GL_DEPTH_FUNC);
        ShaderInstance shader = RenderSystem.getShader();
        int texture = RenderSystem.getShaderTexture(0);
        RenderType source = RenderType.m_110452_(new ResourceLocation("minecraft", "textures/block/stone.png"));
        try {
            // With depth turned off beforehand, the plain render type's first state call must turn
            // the depth test back on.
            RenderSystem.disableDepthTest();
            source.m_110185_();
            require(GL11.glIsEnabled(GL11.GL_DEPTH_TEST),
                    "expected original entityCutout to re-enable depth");
            source.m_110188_();

            // Depth on, writes on and LEQUAL are set so the overlay's second call can be checked
            // for restoring exactly these values.
            RenderSystem.enableDepthTest();
            RenderSystem.depthMask(true);
            RenderSystem.depthFunc(GL11.GL_LEQUAL);
            RenderType overlay = ReticleRenderType.overlay(source);
            overlay.m_110185_();
            require(!GL11.glIsEnabled(GL11.GL_DEPTH_TEST), "reticle must ignore gun depth at draw time");
            require(!GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK), "reticle must not write depth");
            overlay.m_110188_();
            require(GL11.glIsEnabled(GL11.GL_DEPTH_TEST), "previous depth enable must be restored");
            require(GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK), "previous depth write must be restored");
            require(GL11.glGetInteger(GL11.GL_DEPTH_FUNC) == GL11.GL_LEQUAL,
                    "previous depth function must be restored");

            LogUtils.getLogger()
                    .info("[TaCZ Enhanced PiP Scopes] Render checks PASSED: Mixin audit, original depth bug "
                            + "reproduced, reticle draw state and restoration verified");
        } finally {
            // Runs even when a require throws, restoring the GL state saved at the top of run.
            RenderSystem.depthFunc(func);
            RenderSystem.depthMask(write);
            if (depth) {
                RenderSystem.enableDepthTest();
            } else {
                RenderSystem.disableDepthTest();
            }
            RenderSystem.setShaderTexture(0, texture);
            RenderSystem.setShader(() -> shader);
        }
    }

    /**
     * Sets ScopeFramebufferPrototype's static rendering flag through reflection to see
     * reuseMainTerrain follow it, calls setupTerrain once while it is set, and checks the flag is
     * restored afterwards.
     */
    private static void checkEmbeddiumTerrainReuse() {
        if (!ModList.get().isLoaded("embeddium")) {
            return;
        }
        if (OculusCompat.shadersActive()) {
            return;
        }
        require(EmbeddiumCompat.supportedVersion(), "unsupported Embeddium test version");
        require(!EmbeddiumCompat.reuseMainTerrain(), "normal terrain update must not be skipped");
        try {
            Class<?> renderer = Class.forName("me.jellysquid.mods.sodium.client.render.SodiumWorldRenderer");
            Object instance = renderer.getMethod("instance").invoke(null);
            Class<?> viewport = Class.forName("me.jellysquid.mods.sodium.client.render.viewport.Viewport");
            Method setup = renderer.getMethod(
                    "setupTerrain", Camera.class, viewport, int.class, boolean.class, boolean.class);
            // getBoolean(null) and setBoolean(null, ...) only work because rendering is a static
            // field.
            Field rendering = ScopeFramebufferPrototype.class.getDeclaredField("rendering");
            rendering.setAccessible(true);
            boolean previous = rendering.getBoolean(null);
            try {
                rendering.setBoolean(null, true);
                require(EmbeddiumCompat.reuseMainTerrain(), "PiP must reuse terrain");
                // Camera and viewport are passed as null; any exception thrown inside setupTerrain
                // arrives wrapped in a ReflectiveOperationException and ends up in the
                // IllegalStateException below.
                setup.invoke(instance, null, null, 0, false, false);
            } finally {
                // Restored in finally so that a failed check does not leave the flag set.
                rendering.setBoolean(null, previous);
            }
            require(!EmbeddiumCompat.reuseMainTerrain(), "PiP test state must be restored");
            // compatibleRenderer is only required outside the FABULOUS graphics setting.
            if (Minecraft.m_91087_().f_91066_.m_232060_().m_231551_() != GraphicsStatus.FABULOUS) {
                require(ScopeFramebufferPrototype.compatibleRenderer(),
                        "Embeddium Rubidium stub must be allowed");
            }
            LogUtils.getLogger()
                    .info("[TaCZ Enhanced PiP Scopes] Embeddium terrain reuse checks PASSED (menu-only"
                            + " injection check, not world visual validation)");
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException("Embeddium terrain reuse check failed", error);
        }
    }

    /**
     * Builds a tree with one bg and one reticle child and checks three cases: bg hidden only
     * during the draw, a bg already hidden stays hidden, and bg restored when the draw throws.
     */
    private static void checkReticleBackground() {
        BedrockPart root = new BedrockPart("division_2");
        BedrockPart bg = new BedrockPart("bg");
        BedrockPart reticle = new BedrockPart("reticle");
        root.children.add(bg);
        root.children.add(reticle);

        ReticleBackgroundFilter.render(root, () -> {
            require(!bg.visible, "background must be hidden during optical reticle pass");
            require(reticle.visible, "ordinary black reticle must remain visible");
        });
        require(bg.visible, "background visibility must be restored");

        bg.visible = false;
        ReticleBackgroundFilter.render(root, () -> {
        });
        require(!bg.visible, "previously hidden background must remain hidden");

        bg.visible = true;
        // Only this exact exception is swallowed; any other one is rethrown so a real failure
        // still surfaces.
        RuntimeException expected = new RuntimeException("test");
        try {
            ReticleBackgroundFilter.render(root, () -> {
                throw expected;
            });
        } catch (RuntimeException error) {
            if (error != expected) {
                throw error;
            }
        }
        require(bg.visible, "background must be restored even on failure");
        LogUtils.getLogger().info("[TaCZ Enhanced PiP Scopes] Reticle background checks PASSED");
    }
}
