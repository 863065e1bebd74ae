// Stand-in for Oculus's WorldRenderingPipeline (host: Oculus): a pipeline's end of frame and teardown.
package net.irisshaders.iris.pipeline;

public interface WorldRenderingPipeline {
    void finalizeLevelRendering();

    void destroy();
}
