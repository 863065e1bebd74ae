// Stand-in for Distant Horizons' DhApiRenderParam (host: Distant Horizons 3.3.0): render parameters as the API sees them.
package com.seibel.distanthorizons.api.methods.events.sharedParameterObjects;

public class DhApiRenderParam {
    public float partialTicks;
}
