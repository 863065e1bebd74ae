// Stand-in for Distant Horizons' DhApiRenderProxy (host: Distant Horizons 3.3.0): API render settings, active DH texture ids.
package com.seibel.distanthorizons.core.render;

public class DhApiRenderProxy {
    public static final DhApiRenderProxy INSTANCE = new DhApiRenderProxy();
    public static int activeOpenGlDhColorTextureId = -1, activeOpenGlDhDepthTextureId = -1;
    public boolean deferTransparentRendering;
}
