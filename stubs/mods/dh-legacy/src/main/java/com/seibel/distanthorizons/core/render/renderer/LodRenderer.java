// Stand-in for Distant Horizons' LodRenderer (host: Distant Horizons 2.2.1-a): sizes its textures to the target (read through the render wrapper), logs where the LODs went.
package com.seibel.distanthorizons.core.render.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.seibel.distanthorizons.core.render.glObject.texture.*;
import com.seibel.distanthorizons.core.wrapperInterfaces.minecraft.IMinecraftRenderWrapper;

import net.minecraft.client.Minecraft;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LodRenderer {
    private static final Logger LOG = LoggerFactory.getLogger("host");
    private static final IMinecraftRenderWrapper MC_RENDER = new IMinecraftRenderWrapper() {
        public int getTargetFrameBufferViewportWidth() { return Minecraft.m_91087_().m_91385_().f_83915_; }

        public int getTargetFrameBufferViewportHeight() { return Minecraft.m_91087_().m_91385_().f_83916_; }
    };
    public static int activeFramebufferId = -1, activeColorTextureId = -1, activeDepthTextureId = -1;
    private int cachedWidth, cachedHeight;
    private DhFramebuffer framebuffer;
    private DhColorTexture nullableColorTexture;
    private DhDepthTexture depthTexture;
    private boolean usingMcFrameBuffer;

    /**
     * Only sets up the objects and logs; no LOD geometry is drawn, unlike Distant Horizons, whose
     * renderer draws the LODs into this framebuffer.
     */
    public void drawLods() {
        setupGLStateAndRenderObjects();
        RenderTarget target = Minecraft.m_91087_().m_91385_();
        LOG.info("dh lods drawn into framebuffer {} ({}x{}) target={}x{}", activeFramebufferId, cachedWidth, cachedHeight,
                target.f_83915_, target.f_83916_);
    }

    private void setupGLStateAndRenderObjects() {
        // No buffer field is read before the size comes through the wrapper.
        int width = MC_RENDER.getTargetFrameBufferViewportWidth();
        int height = MC_RENDER.getTargetFrameBufferViewportHeight();
        if (framebuffer == null) framebuffer = new DhFramebuffer();
        if (width != cachedWidth || height != cachedHeight) {
            cachedWidth = width;
            cachedHeight = height;
            if (nullableColorTexture != null) nullableColorTexture.destroy();
            if (depthTexture != null) depthTexture.destroy();
            // Only texture names are generated; no storage at width by height is allocated or
            // attached, unlike Distant Horizons.
            nullableColorTexture = new DhColorTexture();
            depthTexture = new DhDepthTexture();
            LOG.info("dh lod textures created for framebuffer {} ({}x{})", framebuffer.id, width, height);
        }
        activeFramebufferId = framebuffer.id;
        activeColorTextureId = nullableColorTexture.id;
        activeDepthTextureId = depthTexture.id;
    }

    public void cleanup() {
        if (framebuffer != null) framebuffer.destroy();
        if (nullableColorTexture != null) nullableColorTexture.destroy();
        if (depthTexture != null) depthTexture.destroy();
        framebuffer = null;
        nullableColorTexture = null;
        depthTexture = null;
        cachedWidth = cachedHeight = 0;
    }
}
