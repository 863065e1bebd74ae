// Stand-in for Embeddium's SodiumWorldRenderer (host: Embeddium): sets up terrain for each level render from the camera, and updates its visibility graph when one is scheduled.
package me.jellysquid.mods.sodium.client.render;

import com.mojang.blaze3d.pipeline.RenderTarget;

import me.jellysquid.mods.sodium.client.render.viewport.Viewport;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SodiumWorldRenderer {
    private static final Logger LOG = LoggerFactory.getLogger("host");
    private static final SodiumWorldRenderer INSTANCE = new SodiumWorldRenderer();
    private boolean graphDirty = true;

    public static SodiumWorldRenderer instance() { return INSTANCE; }

    public static SodiumWorldRenderer instanceNullable() { return INSTANCE; }

    /** Like Embeddium's, reads the camera first: a null camera throws. */
    public void setupTerrain(Camera camera, Viewport viewport, int frame, boolean spectator, boolean updateChunksImmediately) {
        String viewer = camera.m_90592_() == null ? "none" : camera.m_90592_().getName();
        LOG.info("embeddium terrain set up frame={} target={} camera={}{}", frame, target(), viewer, graphDirty ? " graph updated" : "");
        graphDirty = false;
    }

    public void scheduleTerrainUpdate() {
        graphDirty = true;
        LOG.info("embeddium terrain update scheduled target={}", target());
    }

    private static String target() {
        RenderTarget target = Minecraft.m_91087_().m_91385_();
        return target.f_83915_ + "x" + target.f_83916_;
    }
}
