// Stand-in for Distant Horizons' IDhAntiAliasRenderer (host: Distant Horizons 3.3.0): the TAA pass's key in SingletonInjector.
package com.seibel.distanthorizons.core.wrapperInterfaces.render.renderPass;

public interface IDhAntiAliasRenderer {}
