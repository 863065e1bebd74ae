// Stand-in for Minecraft's ResourceLocation (host: Minecraft): a namespace and a path.
package net.minecraft.resources;

import java.util.Objects;

public class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    /** Parses "namespace:path"; a bare path is in the minecraft namespace. */
    public ResourceLocation(String location) {
        this(location.contains(":") ? location.substring(0, location.indexOf(':')) : "minecraft",
                location.substring(location.indexOf(':') + 1));
    }

    /** Readable name: getNamespace. */
    public String m_135827_() { return namespace; }

    /** Readable name: getPath. */
    public String m_135815_() { return path; }

    @Override public String toString() { return namespace + ":" + path; }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceLocation location && namespace.equals(location.namespace) && path.equals(location.path);
    }

    @Override public int hashCode() { return Objects.hash(namespace, path); }

    @Override public int compareTo(ResourceLocation other) { return toString().compareTo(other.toString()); }
}
