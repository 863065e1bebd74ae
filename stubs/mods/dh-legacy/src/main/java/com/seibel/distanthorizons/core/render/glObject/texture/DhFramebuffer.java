// Stand-in for Distant Horizons' DhFramebuffer (host: Distant Horizons 2.2.1-a): a GL framebuffer name; destroy() deletes and logs it.
package com.seibel.distanthorizons.core.render.glObject.texture;

import org.lwjgl.opengl.GL30;
import org.slf4j.LoggerFactory;

public class DhFramebuffer {
    public final int id = GL30.glGenFramebuffers();

    public void destroy() {
        GL30.glDeleteFramebuffers(id);
        LoggerFactory.getLogger("host").info("dh framebuffer {} destroyed", id);
    }
}
