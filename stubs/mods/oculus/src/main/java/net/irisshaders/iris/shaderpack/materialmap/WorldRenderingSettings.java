// Stand-in for Oculus's WorldRenderingSettings (host: Oculus): world settings each new pipeline sets from its pack.
package net.irisshaders.iris.shaderpack.materialmap;

public class WorldRenderingSettings {
    public static final WorldRenderingSettings INSTANCE = new WorldRenderingSettings();
    private float ambientOcclusionLevel = 1.0F;
    private boolean useSeparateAo;

    public void setAmbientOcclusionLevel(float level) { ambientOcclusionLevel = level; }

    public void setUseSeparateAo(boolean separate) { useSeparateAo = separate; }
}
