// Stand-in for Distant Horizons' GlDhDepthTexture (host: Distant Horizons 3.3.0): a GL texture name, deleted by destroy().
package com.seibel.distanthorizons.common.render.openGl.glObject.texture;

import org.lwjgl.opengl.GL11;

public class GlDhDepthTexture {
    public final int id = GL11.glGenTextures();

    public void destroy() { GL11.glDeleteTextures(id); }
}
