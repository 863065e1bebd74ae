// Stand-in for Distant Horizons' MinecraftRenderWrapper_forge and MinecraftRenderWrapper (host: Distant Horizons 3.3.0): the framebuffer DH finally draws to.
package com.seibel.distanthorizons.common.wrappers.minecraft;

import com.seibel.distanthorizons.core.wrapperInterfaces.minecraft.IMinecraftRenderWrapper;

public class MinecraftRenderWrapper_forge implements IMinecraftRenderWrapper {
    public int finalLevelFrameBufferId = -1;
}

/** Loader-neutral twin, read only by the layout check. */
class MinecraftRenderWrapper {
    public int finalLevelFrameBufferId = -1;
}
