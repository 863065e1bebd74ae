// Stand-in for Blaze3D's RenderTarget with Forge's stencil support (host: Minecraft, Forge):
// a real OpenGL framebuffer with a colour texture and a depth (or depth-stencil) texture.
package com.mojang.blaze3d.pipeline;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL30;
import org.slf4j.LoggerFactory;

public abstract class RenderTarget {
    /** Readable name: width. */
    public int f_83915_;
    /** Readable name: height. */
    public int f_83916_;
    /** Readable name: frameBufferId. */
    public int f_83920_ = -1;
    protected int colorTextureId = -1;
    protected int depthBufferId = -1;
    public final boolean useDepth;
    private boolean stencilEnabled;
    private int filterMode = GL11.GL_NEAREST;
    private final float[] clearChannels = {1, 1, 1, 0};

    protected RenderTarget(boolean useDepth) {
        this.useDepth = useDepth;
    }

    /** Readable name: resize. */
    public void m_83941_(int width, int height, boolean onOsx) {
        // Resizing runs at once on the calling thread and ignores onOsx, whereas vanilla defers a
        // call from another thread to the render thread and passes onOsx on to its clear.
        m_83930_();
        createBuffers(width, height);
    }

    /** Readable name: destroyBuffers. */
    public void m_83930_() {
        if (f_83920_ < 0) return;
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
        GL30.glDeleteFramebuffers(f_83920_);
        GL11.glDeleteTextures(colorTextureId);
        if (depthBufferId > 0) GL11.glDeleteTextures(depthBufferId);
        LoggerFactory.getLogger("host").info("render target {}x{} released", f_83915_, f_83916_);
        f_83920_ = colorTextureId = depthBufferId = -1;
    }

    private void createBuffers(int width, int height) {
        f_83915_ = width;
        f_83916_ = height;
        f_83920_ = GL30.glGenFramebuffers();
        colorTextureId = GL11.glGenTextures();
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, colorTextureId);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL14.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL14.GL_CLAMP_TO_EDGE);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (java.nio.ByteBuffer) null);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, f_83920_);
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, colorTextureId, 0);
        if (useDepth) {
            depthBufferId = GL11.glGenTextures();
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, depthBufferId);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
            if (stencilEnabled) {
                GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL30.GL_DEPTH24_STENCIL8, width, height, 0,
                        GL30.GL_DEPTH_STENCIL, GL30.GL_UNSIGNED_INT_24_8, (java.nio.ByteBuffer) null);
                GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_STENCIL_ATTACHMENT, GL11.GL_TEXTURE_2D, depthBufferId, 0);
            } else {
                GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_DEPTH_COMPONENT, width, height, 0,
                        GL11.GL_DEPTH_COMPONENT, GL11.GL_FLOAT, (java.nio.ByteBuffer) null);
                GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL11.GL_TEXTURE_2D, depthBufferId, 0);
            }
        }
        int status = GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
        // An incomplete framebuffer throws IllegalStateException with the raw status code here,
        // whereas vanilla's check throws a RuntimeException naming the failing status.
        if (status != GL30.GL_FRAMEBUFFER_COMPLETE) throw new IllegalStateException("Incomplete framebuffer: " + status);
        m_83936_(filterMode);
        m_83954_(false);
    }

    /** Readable name: setFilterMode. */
    public void m_83936_(int mode) {
        filterMode = mode;
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, colorTextureId);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, mode);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, mode);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
    }

    /** Readable name: setClearColor. */
    public void m_83931_(float red, float green, float blue, float alpha) {
        clearChannels[0] = red;
        clearChannels[1] = green;
        clearChannels[2] = blue;
        clearChannels[3] = alpha;
    }

    /** Readable name: clear. */
    public void m_83954_(boolean onOsx) {
        m_83947_(true);
        GL11.glClearColor(clearChannels[0], clearChannels[1], clearChannels[2], clearChannels[3]);
        int mask = GL11.GL_COLOR_BUFFER_BIT;
        if (useDepth) {
            GL11.glClearDepth(1.0);
            mask |= GL11.GL_DEPTH_BUFFER_BIT;
        }
        if (stencilEnabled) {
            GL11.glClearStencil(0);
            mask |= GL11.GL_STENCIL_BUFFER_BIT;
        }
        GL11.glClear(mask);
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
    }

    /** Readable name: bindWrite. */
    public void m_83947_(boolean setViewport) {
        GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, f_83920_);
        if (setViewport) GL11.glViewport(0, 0, f_83915_, f_83916_);
    }

    /** Readable name: getColorTextureId. */
    public int m_83975_() { return colorTextureId; }

    /** Readable name: getDepthTextureId. */
    public int m_83980_() { return depthBufferId; }

    /** Forge: recreates the buffers with a depth-stencil attachment. */
    public void enableStencil() {
        if (stencilEnabled) return;
        stencilEnabled = true;
        LoggerFactory.getLogger("host").info("render target {}x{} stencil enabled", f_83915_, f_83916_);
        m_83941_(f_83915_, f_83916_, false);
    }

    public boolean isStencilEnabled() { return stencilEnabled; }
}
