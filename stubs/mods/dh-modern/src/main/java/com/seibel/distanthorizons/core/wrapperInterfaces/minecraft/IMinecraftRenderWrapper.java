// Stand-in for Distant Horizons' IMinecraftRenderWrapper (host: Distant Horizons 3.3.0): the render wrapper's key in SingletonInjector.
package com.seibel.distanthorizons.core.wrapperInterfaces.minecraft;

public interface IMinecraftRenderWrapper {}
