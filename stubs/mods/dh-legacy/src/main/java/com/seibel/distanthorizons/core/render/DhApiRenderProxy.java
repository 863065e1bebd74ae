// Stand-in for Distant Horizons' DhApiRenderProxy (host: Distant Horizons 2.2.1-a): API render settings.
package com.seibel.distanthorizons.core.render;

public class DhApiRenderProxy {
    public static final DhApiRenderProxy INSTANCE = new DhApiRenderProxy();
    public boolean deferTransparentRendering;
}
