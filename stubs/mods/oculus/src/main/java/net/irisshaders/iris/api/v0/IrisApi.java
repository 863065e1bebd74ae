// Stand-in for Oculus's IrisApi (host: Oculus): the public API; a shader pack is in use when the run starts with --shaderpack.
package net.irisshaders.iris.api.v0;

import host.StartOptions;

public class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();

    public static IrisApi getInstance() { return INSTANCE; }

    public boolean isShaderPackInUse() { return StartOptions.current().has("shaderpack"); }
}
