// Stand-in for Blaze3D's GlStateManager (host: Minecraft): forwards straight to OpenGL.
package com.mojang.blaze3d.platform;

import org.lwjgl.opengl.GL30;

public final class GlStateManager {
    private GlStateManager() {}

    public static void _glBindFramebuffer(int target, int framebuffer) {
        GL30.glBindFramebuffer(target, framebuffer);
    }
}
