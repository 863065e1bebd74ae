// Stand-in for Distant Horizons' IDhVanillaFadeRenderer (host: Distant Horizons 3.3.0): the vanilla fade pass's key in SingletonInjector.
package com.seibel.distanthorizons.core.wrapperInterfaces.render.renderPass;

public interface IDhVanillaFadeRenderer {}
