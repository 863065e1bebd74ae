/*
 * Caches transformed vertex data for an array of TACZ Bedrock polygons, so a later pass in the
 * same frame can emit the same vertices without redoing the matrix math. A non-replay scope from
 * VertexReuseContext recomputes and stores positions and normals, then emits them. A replay scope
 * emits stored data only if the frame, owner, matrices and raw geometry all match; otherwise it
 * returns false and emits nothing.
 */
package com.torsatra.taczpip.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tacz.guns.client.model.bedrock.BedrockPolygon;
import com.tacz.guns.client.model.bedrock.BedrockVertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * @Description 在同一帧内缓存多边形顶点的变换结果，重放时直接发射。
 */
public final class CubeVertexReuse {
    /**
     * The pose and normal matrices seen at capture time, compared exactly on replay.
     */
    private final Matrix4f pose = new Matrix4f();
    private final Matrix3f normal = new Matrix3f();
    /**
     * Scratch vectors are reused across vertices, so the transform allocates nothing.
     */
    private final Vector4f scratchPosition = new Vector4f();
    private final Vector3f scratchNormal = new Vector3f();
    private float[] data = new float[0];
    /**
     * Owner and frame tag the capture; frame -1 marks the data as unusable.
     */
    private Object owner;
    private long frame = -1L;

    public boolean render(BedrockPolygon[] polygons, PoseStack.Pose currentPose, VertexConsumer consumer,
                          int light, int overlay, float r, float g, float b, float a) {
        VertexReuseContext.Entry scope = VertexReuseContext.current();
        if (scope == null || scope.owner() == null) {
            return false;
        }
        int floats = 0;
        // 每个顶点占 12 个 float：原始位置、原始法线、变换后位置、变换后法线。
        for (BedrockPolygon polygon : polygons) {
            // Twelve floats per vertex, so a four-vertex face takes 48.
            floats += polygon.vertices.length * 12;
        }
        if (!scope.replay()) {
            // Invalidating first means a capture that throws partway leaves data that no replay
            // will accept.
            frame = -1L;
            if (data.length != floats) {
                data = new float[floats];
            }
            pose.set(currentPose.m_252922_());
            normal.set(currentPose.m_252943_());
            int cursor = 0;
            for (BedrockPolygon polygon : polygons) {
                // The normal matrix is applied once per polygon, since every vertex of the polygon
                // stores the same polygon normal.
                scratchNormal.set(polygon.normal).mul(normal);
                for (BedrockVertex vertex : polygon.vertices) {
                    data[cursor] = vertex.pos.x();
                    data[cursor + 1] = vertex.pos.y();
                    data[cursor + 2] = vertex.pos.z();
                    data[cursor + 3] = polygon.normal.x();
                    data[cursor + 4] = polygon.normal.y();
                    data[cursor + 5] = polygon.normal.z();
                    // Model coordinates are divided by 16 before the pose, so a vertex at x 8
                    // enters the transform as 0.5.
                    scratchPosition.set(data[cursor] / 16.0F, data[cursor + 1] / 16.0F,
                            data[cursor + 2] / 16.0F, 1.0F).mul(pose);
                    data[cursor + 6] = scratchPosition.x();
                    data[cursor + 7] = scratchPosition.y();
                    data[cursor + 8] = scratchPosition.z();
                    data[cursor + 9] = scratchNormal.x();
                    data[cursor + 10] = scratchNormal.y();
                    data[cursor + 11] = scratchNormal.z();
                    cursor += 12;
                }
            }
            owner = scope.owner();
            frame = VertexReuseContext.frame();
            if (VertexReuseContext.PROFILING) {
                ++VertexReuseContext.captures;
            }
        } else {
            // Any mismatch counts as a miss. The length check runs before sameGeometry, so that
            // walk never reads past the array.
            if (frame != VertexReuseContext.frame()
                    || owner != scope.owner() || data.length != floats
                    || !pose.equals(currentPose.m_252922_())
                    || !normal.equals(currentPose.m_252943_())
                    || !sameGeometry(polygons)) {
                if (VertexReuseContext.PROFILING) {
                    ++VertexReuseContext.misses;
                }
                return false;
            }
            if (VertexReuseContext.PROFILING) {
                ++VertexReuseContext.hits;
            }
        }
        int cursor = 0;
        for (BedrockPolygon polygon : polygons) {
            for (BedrockVertex vertex : polygon.vertices) {
                // Capture and successful replay both end here, passing the stored position and
                // normal along with the current colour, UV, overlay and light.
                consumer.m_5954_(data[cursor + 6], data[cursor + 7], data[cursor + 8], r, g, b, a,
                        vertex.u, vertex.v, overlay, light, data[cursor + 9], data[cursor + 10], data[cursor + 11]);
                cursor += 12;
            }
        }
        return true;
    }

    /**
     * Compares the raw position and normal in slots 0 to 5 with exact float equality, walking
     * polygons in capture order, to catch polygon arrays whose contents changed.
     */
    private boolean sameGeometry(BedrockPolygon[] polygons) {
        int cursor = 0;
        for (BedrockPolygon polygon : polygons) {
            for (BedrockVertex vertex : polygon.vertices) {
                if (data[cursor] != vertex.pos.x() || data[cursor + 1] != vertex.pos.y()
                        || data[cursor + 2] != vertex.pos.z()
                        || data[cursor + 3] != polygon.normal.x()
                        || data[cursor + 4] != polygon.normal.y()
                        || data[cursor + 5] != polygon.normal.z()) {
                    return false;
                }
                cursor += 12;
            }
        }
        return true;
    }
}
