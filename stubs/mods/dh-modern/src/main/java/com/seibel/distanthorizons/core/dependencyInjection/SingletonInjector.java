// Stand-in for Distant Horizons' SingletonInjector (host: Distant Horizons 3.3.0): DH objects bound per interface.
package com.seibel.distanthorizons.core.dependencyInjection;

import java.util.HashMap;
import java.util.Map;

public class SingletonInjector {
    public static final SingletonInjector INSTANCE = new SingletonInjector();
    private final Map<Class<?>, Object> bound = new HashMap<>();

    public <T> void bind(Class<T> type, T value) { bound.put(type, value); }

    public Object get(Class<?> type) { return bound.get(type); }
}
