// Stand-in for Oculus's IrisChunkProgramOverrides (host: Oculus): Sodium's terrain programs built from the current pipeline, rebuilt when it changes.
package net.irisshaders.iris.compat.sodium.impl.shader_overrides;

import java.util.HashMap;
import java.util.Map;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.pipeline.WorldRenderingPipeline;

public class IrisChunkProgramOverrides {
    private static int overrides;
    private static int programCount;
    private final int id = ++overrides;
    private final Map<String, Program> programs = new HashMap<>();
    private WorldRenderingPipeline pipeline;

    public Program getProgramOverride(String pass, String vertexType) {
        WorldRenderingPipeline current = Iris.getPipelineManager().getPipelineNullable();
        if (current != pipeline) {
            deleteShaders();
            pipeline = current;
        }
        // Each pass gets a record that holds only a descriptive name, whereas Iris compiles a real
        // GL shader program for it.
        return programs.computeIfAbsent(pass, key -> new Program("program#" + ++programCount + "(overrides#" + id + ", " + current + ", " + key + ")"));
    }

    public void deleteShaders() {
        if (!programs.isEmpty()) Iris.LOG.info("oculus overrides#{} deleteShaders {}", id, programs.values());
        programs.clear();
    }

    public record Program(String name) {
        @Override public String toString() { return name; }
    }
}
