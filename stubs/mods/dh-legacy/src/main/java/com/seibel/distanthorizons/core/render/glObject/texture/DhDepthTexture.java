// Stand-in for Distant Horizons' DhDepthTexture (host: Distant Horizons 2.2.1-a): a GL texture name, deleted by destroy().
package com.seibel.distanthorizons.core.render.glObject.texture;

import org.lwjgl.opengl.GL11;

public class DhDepthTexture {
    public final int id = GL11.glGenTextures();

    public void destroy() { GL11.glDeleteTextures(id); }
}
