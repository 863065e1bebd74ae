// Stand-in for Distant Horizons' GlDhMetaRenderer_forge and GlDhMetaRenderer (host: Distant Horizons 3.3.0): pass set-up: textures at the target size, active ids, terrain uniforms.
package com.seibel.distanthorizons.common.render.openGl;

import com.seibel.distanthorizons.api.interfaces.override.rendering.*;
import com.seibel.distanthorizons.common.render.openGl.glObject.GlDhFramebuffer;
import com.seibel.distanthorizons.common.render.openGl.glObject.texture.*;
import com.seibel.distanthorizons.common.render.openGl.terrain.GlDhTerrainShaderProgram_forge;
import com.seibel.distanthorizons.core.render.DhApiRenderProxy;
import com.seibel.distanthorizons.core.render.RenderParams;
import com.seibel.distanthorizons.core.wrapperInterfaces.render.renderPass.IDhMetaRenderer;

import org.slf4j.LoggerFactory;

public class GlDhMetaRenderer_forge implements IDhMetaRenderer {
    public static final GlDhMetaRenderer_forge INSTANCE = new GlDhMetaRenderer_forge();
    public int activeFramebufferId = -1, activeColorTextureId = -1, activeDepthTextureId = -1, textureWidth, textureHeight;
    public IDhApiFramebuffer framebuffer;
    public GlDhColorTexture nullableColorTexture;
    public GlDhDepthTexture depthTexture;
    public boolean usingMcFramebuffer, renderObjectsCreated;
    public IDhApiShaderProgram shaderProgramForThisFrame;

    public void runRenderPassSetup(RenderParams params) {
        if (!renderObjectsCreated) framebuffer = new GlDhFramebuffer();
        renderObjectsCreated = true;
        if (textureWidth != params.width || textureHeight != params.height) {
            textureWidth = params.width;
            textureHeight = params.height;
            if (nullableColorTexture != null) nullableColorTexture.destroy();
            if (depthTexture != null) depthTexture.destroy();
            // Only texture names are made, with no storage at the new size and nothing attached to
            // the framebuffer, unlike Distant Horizons.
            nullableColorTexture = new GlDhColorTexture();
            depthTexture = new GlDhDepthTexture();
            LoggerFactory.getLogger("host").info("dh lod textures created for framebuffer {} ({}x{})",
                    ((GlDhFramebuffer) framebuffer).id, textureWidth, textureHeight);
        }
        activeFramebufferId = ((GlDhFramebuffer) framebuffer).id;
        DhApiRenderProxy.activeOpenGlDhColorTextureId = activeColorTextureId = nullableColorTexture.id;
        DhApiRenderProxy.activeOpenGlDhDepthTextureId = activeDepthTextureId = depthTexture.id;
        // The default terrain program is taken every frame with no OverrideInjector lookup, unlike
        // Distant Horizons, which uses a bound shader program override when one is set.
        shaderProgramForThisFrame = GlDhTerrainShaderProgram_forge.INSTANCE;
        shaderProgramForThisFrame.fillUniformData(params);
    }

    public int getActiveColorTextureId() { return activeColorTextureId; }
}

/** Loader-neutral twin, read only by the layout check. */
class GlDhMetaRenderer {
    public int activeFramebufferId = -1, activeColorTextureId = -1, activeDepthTextureId = -1, textureWidth, textureHeight;
    public IDhApiFramebuffer framebuffer;
    public GlDhColorTexture nullableColorTexture;
    public GlDhDepthTexture depthTexture;
    public boolean usingMcFramebuffer, renderObjectsCreated;
    public IDhApiShaderProgram shaderProgramForThisFrame;

    public void runRenderPassSetup(RenderParams params) {}
}
