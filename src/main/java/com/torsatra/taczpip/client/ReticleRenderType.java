/*
 * Wraps an existing render type so that what it draws is rendered with depth testing and depth
 * writes off, optionally with a replacement texture in slot 0. Wrappers are memoized per source
 * type, and per source and texture pair. Each wrapper's setup lambda saves the GL depth state and
 * bound texture into its own holder, and its clear lambda puts them back.
 */
package com.torsatra.taczpip.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.opengl.GL11;

public final class ReticleRenderType extends RenderType {
    /**
     * Keyed by reference identity, so two equal but distinct source types get separate wrappers.
     */
    private static final Map<RenderType, RenderType> TYPES =
        new IdentityHashMap<>();
    // Texture-specific variants, keyed on the source RenderType and the
    // reticle texture bound in its place.
    private record Key(RenderType source, ResourceLocation texture) {}
    private static final Map<Key,RenderType> FILTERED=new HashMap<>();

    private ReticleRenderType(RenderType source, DepthState state) {
        this(source, state, null);
    }

    private ReticleRenderType(RenderType source, DepthState state, ResourceLocation texture) {
        // The leading settings are copied from the source; the two lambdas are the setup and
        // teardown run around each draw.
        super("tacz_pip_reticle", source.m_110508_(), source.m_173186_(),
            source.m_110507_(), false, false,
            () -> {
                state.enabled = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
                state.write = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
                state.func = GL11.glGetInteger(GL11.GL_DEPTH_FUNC);
                source.m_110185_();
                // Read after the source's own setup call, so the saved value is the texture the
                // source bound, which the override on the next line replaces.
                state.texture = RenderSystem.getShaderTexture(0);
                if (texture != null) RenderSystem.setShaderTexture(0, texture);
                RenderSystem.disableDepthTest();
                RenderSystem.depthMask(false);
            }, () -> {
                source.m_110188_();
                if (texture != null) RenderSystem.setShaderTexture(0, state.texture);
                // Depth settings are restored from the values captured at setup, so a caller that
                // had depth testing off keeps it off.
                RenderSystem.depthFunc(state.func);
                RenderSystem.depthMask(state.write);
                if (state.enabled)
                    RenderSystem.enableDepthTest();
                else RenderSystem.disableDepthTest();
            });
    }

    public static RenderType overlay(RenderType source) {
        return TYPES.computeIfAbsent(source, key ->
            new ReticleRenderType(key, new DepthState()));
    }

    public static RenderType overlay(RenderType source, ResourceLocation texture) {
        // A null texture falls back to the untextured cache instead of creating a keyed entry.
        if (texture == null) return overlay(source);
        return FILTERED.computeIfAbsent(new Key(source, texture), key ->
            new ReticleRenderType(source, new DepthState(), texture));
    }

    public static void clearCache() {
        TYPES.clear();
        FILTERED.clear();
        // Also empties ReticleTexture's caches, since filtered entries hold texture ids it
        // generated.
        ReticleTexture.clear();
    }

    /**
     * Holder shared by one wrapper's setup and clear lambdas; setup must run before clear for the
     * restored values to mean anything.
     */
    private static final class DepthState {
        boolean enabled;
        boolean write;
        int func;
        int texture;
    }
}
