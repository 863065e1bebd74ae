// Stand-in for Distant Horizons' GlDhFogRenderer_forge and GlDhFogRenderer (host: Distant Horizons 3.3.0): the fog pass, holding a framebuffer and texture name of its own.
package com.seibel.distanthorizons.common.render.openGl.postProcessing.fog;

import com.seibel.distanthorizons.core.wrapperInterfaces.render.renderPass.IDhFogRenderer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public class GlDhFogRenderer_forge implements IDhFogRenderer {
    private boolean init;
    private int width, height, fogFramebuffer = GL30.glGenFramebuffers(), fogTexture = GL11.glGenTextures();
}

/** Loader-neutral twin, read only by the layout check. */
class GlDhFogRenderer {
    private boolean init;
    private int width, height, fogFramebuffer, fogTexture;
}
