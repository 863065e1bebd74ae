// Stand-in for TaCZ's RenderHelper (host: TaCZ): the stencil test around a gun draw, cleared to 0
// so each lens can write its own value.
package com.tacz.guns.util;

import net.minecraft.client.Minecraft;

import org.lwjgl.opengl.GL11;

public final class RenderHelper {
    private RenderHelper() {}

    public static void enableItemEntityStencilTest() {
        var main = Minecraft.m_91087_().m_91385_();
        if (!main.isStencilEnabled()) {
            main.enableStencil();
            main.m_83947_(true);
        }
        GL11.glEnable(GL11.GL_STENCIL_TEST);
        GL11.glStencilMask(0xFF);
        GL11.glClearStencil(0);
        GL11.glClear(GL11.GL_STENCIL_BUFFER_BIT);
        GL11.glStencilFunc(GL11.GL_ALWAYS, 0, 0xFF);
        GL11.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_KEEP);
    }

    public static void disableItemEntityStencilTest() {
        GL11.glDisable(GL11.GL_STENCIL_TEST);
    }
}
