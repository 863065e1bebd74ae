// Stand-in for Blaze3D's VertexSorting (host: Minecraft): only the identity of a sorting is kept.
package com.mojang.blaze3d.vertex;

public interface VertexSorting {
    /** Readable name: DISTANCE_TO_ORIGIN. */
    VertexSorting DISTANCE_TO_ORIGIN = new VertexSorting() {
        @Override public String toString() { return "distance_to_origin"; }
    };
    /** Readable name: ORTHOGRAPHIC_Z. */
    VertexSorting ORTHOGRAPHIC_Z = new VertexSorting() {
        @Override public String toString() { return "orthographic_z"; }
    };
}
