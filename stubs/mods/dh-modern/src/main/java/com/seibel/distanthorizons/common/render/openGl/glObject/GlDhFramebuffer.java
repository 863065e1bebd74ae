// Stand-in for Distant Horizons' GlDhFramebuffer (host: Distant Horizons 3.3.0): a GL framebuffer name; destroy() deletes and logs it.
package com.seibel.distanthorizons.common.render.openGl.glObject;

import com.seibel.distanthorizons.api.interfaces.override.rendering.IDhApiFramebuffer;

import org.lwjgl.opengl.GL30;
import org.slf4j.LoggerFactory;

public class GlDhFramebuffer implements IDhApiFramebuffer {
    public final int id = GL30.glGenFramebuffers();

    public void destroy() {
        GL30.glDeleteFramebuffers(id);
        LoggerFactory.getLogger("host").info("dh framebuffer {} destroyed", id);
    }
}
