/*
 * Turns on stencil for the main render target before a frame when a supported Distant Horizons is
 * loaded, and keeps the GL read and draw framebuffer bindings pointing where they were.
 */
package com.torsatra.taczpip.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.GlStateManager;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.ModList;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

public final class DhStencilPreparation {
    private DhStencilPreparation() {}

    public static void beforeFrame() {
        if (ModList.get() == null || !DhScopeContext.loaded() || !DhScopeContext.supported()) return;
        RenderTarget target = Minecraft.m_91087_().m_91385_();
        // Skips the step when stencil is already on or when any of the checked dimensions is not
        // positive.
        if (target == null || target.isStencilEnabled()
                || target.f_83915_ <= 0 || target.f_83916_ <= 0 || target.m_83980_() <= 0) return;
        // Kept so that a binding to the old main framebuffer id can be redirected to the target's
        // id after enableStencil.
        int previousMain = target.f_83920_;
        // Current read and draw framebuffer bindings
        int read = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        int draw = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        try {
            target.enableStencil();
        } finally {
            // Restore the bindings, following the main target if it was recreated
            GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, read == previousMain ? target.f_83920_ : read);
            GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, draw == previousMain ? target.f_83920_ : draw);
        }
    }
}
