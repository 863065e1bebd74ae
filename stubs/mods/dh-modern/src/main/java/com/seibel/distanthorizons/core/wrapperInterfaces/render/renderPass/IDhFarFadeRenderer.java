// Stand-in for Distant Horizons' IDhFarFadeRenderer (host: Distant Horizons 3.3.0): the far fade pass's key in SingletonInjector.
package com.seibel.distanthorizons.core.wrapperInterfaces.render.renderPass;

public interface IDhFarFadeRenderer {}
