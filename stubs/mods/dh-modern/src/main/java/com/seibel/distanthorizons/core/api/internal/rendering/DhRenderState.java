// Stand-in for Distant Horizons' DhRenderState (host: Distant Horizons 3.3.0): render state with an API copy of the parameters.
package com.seibel.distanthorizons.core.api.internal.rendering;

import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiRenderParam;

public class DhRenderState {
    public final DhApiRenderParam apiCopy = new DhApiRenderParam();
}
