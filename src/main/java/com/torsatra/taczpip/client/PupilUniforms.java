/*
 * Writes a PupilShape plane array into the shader's PupilEdgeCount and PupilEdges entries, four
 * values per edge.
 */
package com.torsatra.taczpip.client;

import net.minecraft.client.renderer.ShaderInstance;

final class PupilUniforms {
    private PupilUniforms() {
    }

    static void set(ShaderInstance shader, LensBounds bounds, float progress, int width, int height) {
        set(shader, PupilShape.planes(bounds, progress, width, height));
    }

    /**
     * The count is sent as the float planes.length/4; an empty array writes a count of zero and no
     * edges, and the fourth value is always 0.
     */
    static void set(ShaderInstance shader, float[] planes) {
        shader.m_173356_("PupilEdgeCount").m_5985_(planes.length / 4.0F);
        for (int index = 0; index < planes.length / 4; index++) {
            shader.m_173356_("PupilEdges[" + index + "]")
                    .m_5805_(planes[index * 4], planes[index * 4 + 1], planes[index * 4 + 2], 0.0F);
        }
    }
}
