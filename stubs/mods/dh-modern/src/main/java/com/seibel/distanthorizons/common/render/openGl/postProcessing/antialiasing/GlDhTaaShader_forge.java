// Stand-in for Distant Horizons' GlDhTaaShader_forge and GlDhTaaShader (host: Distant Horizons 3.3.0): the TAA shader; a run's ids, the previous projection and camera.
package com.seibel.distanthorizons.common.render.openGl.postProcessing.antialiasing;

import com.seibel.distanthorizons.core.render.RenderParams;
import com.seibel.distanthorizons.core.util.math.*;

public class GlDhTaaShader_forge {
    public static final GlDhTaaShader_forge INSTANCE = new GlDhTaaShader_forge();
    public int frameBuffer, outputColorTextureId, historyColorTextureId;
    public final DhMat4f previousDhProjMvmMatrix = new DhMat4f();
    public final DhVec3d previousCameraPos = new DhVec3d();

    public void renderPrep(int frameBuffer, int outputColorTextureId, int historyColorTextureId) {
        this.frameBuffer = frameBuffer;
        this.outputColorTextureId = outputColorTextureId;
        this.historyColorTextureId = historyColorTextureId;
    }

    public void savePostRenderUniformObjects(RenderParams params) {
        previousDhProjMvmMatrix.set(params.dhProjMvmMatrix);
        previousCameraPos.set(params.cameraPos);
    }
}

/** Loader-neutral twin, read only by the layout check. */
class GlDhTaaShader {
    public int frameBuffer, outputColorTextureId, historyColorTextureId;
    public final DhMat4f previousDhProjMvmMatrix = new DhMat4f();
    public final DhVec3d previousCameraPos = new DhVec3d();

    public void renderPrep(int frameBuffer, int outputColorTextureId, int historyColorTextureId) {}

    public void savePostRenderUniformObjects(RenderParams params) {}
}
