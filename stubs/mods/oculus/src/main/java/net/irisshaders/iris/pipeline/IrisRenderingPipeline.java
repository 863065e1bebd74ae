// Stand-in for Oculus's IrisRenderingPipeline (host: Oculus): the shader pack's pipeline; applies the pack's world settings and logs its end of frame.
package net.irisshaders.iris.pipeline;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.shaderpack.materialmap.WorldRenderingSettings;
import net.irisshaders.iris.uniforms.SystemTimeUniforms;

public class IrisRenderingPipeline implements WorldRenderingPipeline {
    private static int pipelines;
    private final int id = ++pipelines;

    public IrisRenderingPipeline() {
        WorldRenderingSettings.INSTANCE.setAmbientOcclusionLevel(0.8F);
        WorldRenderingSettings.INSTANCE.setUseSeparateAo(true);
    }

    @Override
    public void finalizeLevelRendering() {
        Iris.LOG.info("oculus {} finalizeLevelRendering target={} frame={}", this, Iris.target(), SystemTimeUniforms.COUNTER.getAsInt());
    }

    @Override public void destroy() {}

    @Override public String toString() { return "pipeline#" + id; }
}
