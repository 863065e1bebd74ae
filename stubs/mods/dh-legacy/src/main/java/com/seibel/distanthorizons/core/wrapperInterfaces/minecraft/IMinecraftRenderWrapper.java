// Stand-in for Distant Horizons' IMinecraftRenderWrapper (host: Distant Horizons 2.2.1-a): the target size getters.
package com.seibel.distanthorizons.core.wrapperInterfaces.minecraft;

public interface IMinecraftRenderWrapper {
    int getTargetFrameBufferViewportWidth();

    int getTargetFrameBufferViewportHeight();
}
