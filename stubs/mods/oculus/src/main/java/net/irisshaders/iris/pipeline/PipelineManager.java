// Stand-in for Oculus's PipelineManager (host: Oculus): creates the current pipeline from its factory on first use and destroys it.
package net.irisshaders.iris.pipeline;

import java.util.function.Function;

import net.irisshaders.iris.Iris;

public class PipelineManager {
    private static int managers;
    private final int id = ++managers;
    private final Function<String, WorldRenderingPipeline> pipelineFactory;
    private WorldRenderingPipeline pipeline;

    public PipelineManager(Function<String, WorldRenderingPipeline> pipelineFactory) {
        this.pipelineFactory = pipelineFactory;
    }

    /**
     * The dimension is used only when the pipeline is first created, whereas Iris's manager
     * rebuilds the pipeline when the dimension changes.
     */
    public WorldRenderingPipeline preparePipeline(String dimension) {
        if (pipeline == null) {
            pipeline = pipelineFactory.apply(dimension);
            Iris.LOG.info("oculus {} created {} target={}", this, pipeline, Iris.target());
        }
        return pipeline;
    }

    public WorldRenderingPipeline getPipelineNullable() { return pipeline; }

    public void destroyPipeline() {
        Iris.LOG.info("oculus {} destroyPipeline {}", this, pipeline == null ? "none" : pipeline);
        if (pipeline != null) pipeline.destroy();
        pipeline = null;
    }

    @Override public String toString() { return "manager#" + id; }
}
