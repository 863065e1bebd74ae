// Stand-in for Distant Horizons' GlDhTerrainShaderProgram_forge and GlDhTerrainShaderProgram (host: Distant Horizons 3.3.0): the terrain program; its frame counter advances per fill (uFrameMod8: no real location).
package com.seibel.distanthorizons.common.render.openGl.terrain;

import com.seibel.distanthorizons.api.interfaces.override.rendering.IDhApiShaderProgram;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiRenderParam;

public class GlDhTerrainShaderProgram_forge implements IDhApiShaderProgram {
    public static final GlDhTerrainShaderProgram_forge INSTANCE = new GlDhTerrainShaderProgram_forge();
    private int frameIndexMod8;
    public int uFrameMod8 = -1;

    public void fillUniformData(DhApiRenderParam renderParameters) { frameIndexMod8 = (frameIndexMod8 + 1) % 8; }

    public int getFrameIndexMod8() { return frameIndexMod8; }
}

/** Loader-neutral twin, read only by the layout check. */
class GlDhTerrainShaderProgram {
    private int frameIndexMod8;
    public int uFrameMod8 = -1;

    public void fillUniformData(DhApiRenderParam renderParameters) {}
}
