// Stand-in for Distant Horizons' GlDhFarFadeRenderer_forge and GlDhFarFadeRenderer (host: Distant Horizons 3.3.0): the far fade pass, holding a framebuffer and texture name of its own.
package com.seibel.distanthorizons.common.render.openGl.postProcessing.fade;

import com.seibel.distanthorizons.core.wrapperInterfaces.render.renderPass.IDhFarFadeRenderer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public class GlDhFarFadeRenderer_forge implements IDhFarFadeRenderer {
    private boolean init;
    private int width, height, fadeFramebuffer = GL30.glGenFramebuffers(), fadeTexture = GL11.glGenTextures();
}

/** Loader-neutral twin, read only by the layout check. */
class GlDhFarFadeRenderer {
    private boolean init;
    private int width, height, fadeFramebuffer, fadeTexture;
}
