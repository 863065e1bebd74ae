// Stand-in for Distant Horizons' IDhMetaRenderer (host: Distant Horizons 3.3.0): the meta renderer's key in SingletonInjector.
package com.seibel.distanthorizons.core.wrapperInterfaces.render.renderPass;

public interface IDhMetaRenderer {}
