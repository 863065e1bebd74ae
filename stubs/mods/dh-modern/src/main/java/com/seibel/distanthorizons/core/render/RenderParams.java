// Stand-in for Distant Horizons' RenderParams (host: Distant Horizons 3.3.0): one level render's parameters.
package com.seibel.distanthorizons.core.render;

import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiRenderParam;
import com.seibel.distanthorizons.core.util.math.*;

public class RenderParams extends DhApiRenderParam {
    public int width, height;
    public final DhMat4f dhProjMvmMatrix = new DhMat4f();
    public final DhVec3d cameraPos = new DhVec3d();
}
