// Stand-in for Distant Horizons' IDhFogRenderer (host: Distant Horizons 3.3.0): the fog pass's key in SingletonInjector.
package com.seibel.distanthorizons.core.wrapperInterfaces.render.renderPass;

public interface IDhFogRenderer {}
