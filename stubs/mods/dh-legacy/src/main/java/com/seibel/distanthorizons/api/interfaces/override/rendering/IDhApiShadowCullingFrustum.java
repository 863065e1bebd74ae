// Stand-in for Distant Horizons' IDhApiShadowCullingFrustum (host: Distant Horizons 2.2.1-a): an overridable rendering interface.
package com.seibel.distanthorizons.api.interfaces.override.rendering;

import com.seibel.distanthorizons.api.interfaces.override.IDhApiOverrideable;

public interface IDhApiShadowCullingFrustum extends IDhApiOverrideable {}
