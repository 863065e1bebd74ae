// Stand-in for Minecraft's Screenshot (host: Minecraft): reads a target's colour texture back, opaque
// as the window shows it.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

import org.lwjgl.opengl.GL11;

public class Screenshot {
    /** Readable name: takeScreenshot. */
    public static NativeImage m_92279_(RenderTarget target) {
        NativeImage image = new NativeImage(target.f_83915_, target.f_83916_);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, target.m_83975_());
        image.downloadFlipped();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        return image;
    }
}
