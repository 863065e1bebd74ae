// Stand-in for TaCZ's BedrockPolygon (host: TaCZ): a quad face and its normal.
package com.tacz.guns.client.model.bedrock;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Vector3f;
import org.joml.Vector4f;

public class BedrockPolygon {
    /** How many cubes have built their vertices so far, for the model's draw log. */
    static int cubesBuilt;
    public final BedrockVertex[] vertices;
    public final Vector3f normal;

    public BedrockPolygon(BedrockVertex[] vertices, Vector3f normal) {
        this.vertices = vertices;
        this.normal = normal;
    }

    /** Emits each face's vertices, transformed by the pose, as quads. */
    static void emit(BedrockPolygon[] polygons, PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay,
                     float red, float green, float blue, float alpha) {
        cubesBuilt++;
        for (BedrockPolygon polygon : polygons) {
            Vector3f normal = new Vector3f(polygon.normal).mul(pose.m_252943_());
            for (BedrockVertex vertex : polygon.vertices) {
                Vector4f position = new Vector4f(vertex.pos.x() / 16.0F, vertex.pos.y() / 16.0F, vertex.pos.z() / 16.0F, 1.0F)
                        .mul(pose.m_252922_());
                consumer.m_5954_(position.x(), position.y(), position.z(), red, green, blue, alpha, vertex.u, vertex.v,
                        overlay, light, normal.x(), normal.y(), normal.z());
            }
        }
    }
}
