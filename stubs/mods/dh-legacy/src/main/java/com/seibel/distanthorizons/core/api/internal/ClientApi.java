// Stand-in for Distant Horizons' ClientApi (host: Distant Horizons 2.2.1-a): the client API singleton with its render cancel flag.
package com.seibel.distanthorizons.core.api.internal;

public class ClientApi {
    public static final ClientApi INSTANCE = new ClientApi();
    public boolean renderingCancelledForThisFrame;
}
