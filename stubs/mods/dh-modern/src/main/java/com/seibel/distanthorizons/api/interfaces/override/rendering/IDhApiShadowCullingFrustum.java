// Stand-in for Distant Horizons' IDhApiShadowCullingFrustum (host: Distant Horizons 3.3.0): an overridable rendering interface.
package com.seibel.distanthorizons.api.interfaces.override.rendering;

import com.seibel.distanthorizons.api.interfaces.override.IDhApiOverrideable;

public interface IDhApiShadowCullingFrustum extends IDhApiOverrideable {}
