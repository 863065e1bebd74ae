// Stand-in for Distant Horizons' GlDhSSAORenderer_forge and GlDhSSAORenderer (host: Distant Horizons 3.3.0): the SSAO pass, holding a framebuffer and texture name of its own.
package com.seibel.distanthorizons.common.render.openGl.postProcessing.ssao;

import com.seibel.distanthorizons.core.wrapperInterfaces.render.renderPass.IDhSsaoRenderer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public class GlDhSSAORenderer_forge implements IDhSsaoRenderer {
    private boolean init;
    private int width, height, ssaoFramebuffer = GL30.glGenFramebuffers(), ssaoTexture = GL11.glGenTextures();
}

/** Loader-neutral twin, read only by the layout check. */
class GlDhSSAORenderer {
    private boolean init;
    private int width, height, ssaoFramebuffer, ssaoTexture;
}
