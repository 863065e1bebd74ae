// Stand-in for Distant Horizons' GlVanillaFadeRenderer_forge and GlVanillaFadeRenderer (host: Distant Horizons 3.3.0): the vanilla fade pass, holding a framebuffer and texture name of its own.
package com.seibel.distanthorizons.common.render.openGl.postProcessing.fade;

import com.seibel.distanthorizons.core.wrapperInterfaces.render.renderPass.IDhVanillaFadeRenderer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public class GlVanillaFadeRenderer_forge implements IDhVanillaFadeRenderer {
    private boolean init;
    private int width, height, fadeFramebuffer = GL30.glGenFramebuffers(), fadeTexture = GL11.glGenTextures();
}

/** Loader-neutral twin, read only by the layout check. */
class GlVanillaFadeRenderer {
    private boolean init;
    private int width, height, fadeFramebuffer, fadeTexture;
}
