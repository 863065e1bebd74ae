// Stand-in for Distant Horizons' OverrideInjector (host: Distant Horizons 2.2.1-a): API overrides (e.g. Oculus's) bound per interface.
package com.seibel.distanthorizons.coreapi.DependencyInjection;

import com.seibel.distanthorizons.api.interfaces.override.IDhApiOverrideable;

import java.util.HashMap;
import java.util.Map;

public class OverrideInjector {
    public static final OverrideInjector INSTANCE = new OverrideInjector();
    private final Map<Class<?>, IDhApiOverrideable> bound = new HashMap<>();

    public void bind(Class<?> type, IDhApiOverrideable value) { bound.put(type, value); }

    public void unbind(Class<?> type, IDhApiOverrideable value) { bound.remove(type, value); }

    public IDhApiOverrideable get(Class<?> type) { return bound.get(type); }
}
