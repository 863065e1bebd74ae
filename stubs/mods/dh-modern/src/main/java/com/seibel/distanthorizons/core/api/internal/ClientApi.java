// Stand-in for Distant Horizons' ClientApi (host: Distant Horizons 3.3.0): render state and parameters, updated in place.
package com.seibel.distanthorizons.core.api.internal;

import com.seibel.distanthorizons.core.api.internal.rendering.DhRenderState;
import com.seibel.distanthorizons.core.render.RenderParams;

public class ClientApi {
    public static final DhRenderState RENDER_STATE = new DhRenderState();
    public static final RenderParams RENDER_PARAMS = new RenderParams();
}
