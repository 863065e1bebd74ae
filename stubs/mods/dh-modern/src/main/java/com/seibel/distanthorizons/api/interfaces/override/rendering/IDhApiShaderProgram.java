// Stand-in for Distant Horizons' IDhApiShaderProgram (host: Distant Horizons 3.3.0): the program filled each frame.
package com.seibel.distanthorizons.api.interfaces.override.rendering;

import com.seibel.distanthorizons.api.interfaces.override.IDhApiOverrideable;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiRenderParam;

public interface IDhApiShaderProgram extends IDhApiOverrideable {
    void fillUniformData(DhApiRenderParam renderParameters);
}
