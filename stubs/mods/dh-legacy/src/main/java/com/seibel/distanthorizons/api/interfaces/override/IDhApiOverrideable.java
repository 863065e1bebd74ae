// Stand-in for Distant Horizons' IDhApiOverrideable (host: Distant Horizons 2.2.1-a): what OverrideInjector binds.
package com.seibel.distanthorizons.api.interfaces.override;

public interface IDhApiOverrideable {}
