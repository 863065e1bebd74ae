// Stand-in for Distant Horizons' IDhApiOverrideable (host: Distant Horizons 3.3.0): what OverrideInjector binds.
package com.seibel.distanthorizons.api.interfaces.override;

public interface IDhApiOverrideable {}
