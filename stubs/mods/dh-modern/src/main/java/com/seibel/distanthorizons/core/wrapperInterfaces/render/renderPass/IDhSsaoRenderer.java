// Stand-in for Distant Horizons' IDhSsaoRenderer (host: Distant Horizons 3.3.0): the SSAO pass's key in SingletonInjector.
package com.seibel.distanthorizons.core.wrapperInterfaces.render.renderPass;

public interface IDhSsaoRenderer {}
