// Stand-in for Distant Horizons' GlDhTaaRenderer_forge and GlDhTaaRenderer (host: Distant Horizons 3.3.0): the TAA pass; alternates output and history buffers and logs them.
package com.seibel.distanthorizons.common.render.openGl.postProcessing.antialiasing;

import com.seibel.distanthorizons.core.render.RenderParams;
import com.seibel.distanthorizons.core.wrapperInterfaces.render.renderPass.IDhAntiAliasRenderer;

import java.util.Locale;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.slf4j.LoggerFactory;

public class GlDhTaaRenderer_forge implements IDhAntiAliasRenderer {
    private boolean init, textureAIsHistory;
    private int width, height, framebufferA, framebufferB, colorTextureA, colorTextureB;

    public void render(RenderParams params) {
        if (!init || width != params.width || height != params.height) {
            GL30.glDeleteFramebuffers(new int[] {framebufferA, framebufferB});
            GL11.glDeleteTextures(new int[] {colorTextureA, colorTextureB});
            init = true;
            width = params.width;
            height = params.height;
            framebufferA = GL30.glGenFramebuffers();
            framebufferB = GL30.glGenFramebuffers();
            colorTextureA = GL11.glGenTextures();
            colorTextureB = GL11.glGenTextures();
        }
        GlDhTaaShader_forge shader = GlDhTaaShader_forge.INSTANCE;
        boolean a = textureAIsHistory;
        // Only the ids are handed over; no draw call follows, unlike Distant Horizons, whose TAA
        // pass renders into the output texture here.
        shader.renderPrep(a ? framebufferB : framebufferA, a ? colorTextureB : colorTextureA, a ? colorTextureA : colorTextureB);
        // prev/current: the saved projection's y scale against this one's (1.000: same view, 0.000: none yet)
        LoggerFactory.getLogger("host").info("dh taa framebuffer={} output={} history={} ({}x{}) prev/current={}",
                shader.frameBuffer, shader.outputColorTextureId, shader.historyColorTextureId, width, height,
                String.format(Locale.ROOT, "%.3f", shader.previousDhProjMvmMatrix.m11 / params.dhProjMvmMatrix.m11));
        shader.savePostRenderUniformObjects(params);
        textureAIsHistory = !a;
    }
}

/** Loader-neutral twin, read only by the layout check. */
class GlDhTaaRenderer {
    private boolean init, textureAIsHistory;
    private int width, height, framebufferA, framebufferB, colorTextureA, colorTextureB;

    public void render(RenderParams params) {}
}
