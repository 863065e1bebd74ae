// Stand-in for TaCZ's BedrockCubeBox (host: TaCZ): a box whose six faces share one UV rectangle
// (faces of a flat box that have no area are still emitted, as the model would).
package com.tacz.guns.client.model.bedrock;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Vector3f;

public class BedrockCubeBox implements BedrockCube {
    private final BedrockPolygon[] polygons;

    /** A box from (x, y, z) with the given size, in model units; u0..v1 is the face texture area. */
    public BedrockCubeBox(float x, float y, float z, float width, float height, float depth,
                          float u0, float v0, float u1, float v1) {
        float x1 = x + width, y1 = y + height, z1 = z + depth;
        polygons = new BedrockPolygon[] {
                face(0, 0, 1, u0, v0, u1, v1, x, y1, z1, x, y, z1, x1, y, z1, x1, y1, z1),
                face(0, 0, -1, u0, v0, u1, v1, x1, y1, z, x1, y, z, x, y, z, x, y1, z),
                face(1, 0, 0, u0, v0, u1, v1, x1, y1, z1, x1, y, z1, x1, y, z, x1, y1, z),
                face(-1, 0, 0, u0, v0, u1, v1, x, y1, z, x, y, z, x, y, z1, x, y1, z1),
                face(0, 1, 0, u0, v0, u1, v1, x, y1, z, x, y1, z1, x1, y1, z1, x1, y1, z),
                face(0, -1, 0, u0, v0, u1, v1, x, y, z1, x, y, z, x1, y, z, x1, y, z1)
        };
    }

    /** Corners in order top-left, bottom-left, bottom-right, top-right of the texture area. */
    private static BedrockPolygon face(float nx, float ny, float nz, float u0, float v0, float u1, float v1, float... corners) {
        return new BedrockPolygon(new BedrockVertex[] {
                new BedrockVertex(corners[0], corners[1], corners[2], u0, v0),
                new BedrockVertex(corners[3], corners[4], corners[5], u0, v1),
                new BedrockVertex(corners[6], corners[7], corners[8], u1, v1),
                new BedrockVertex(corners[9], corners[10], corners[11], u1, v0)
        }, new Vector3f(nx, ny, nz));
    }

    @Override
    public void compile(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay,
                        float red, float green, float blue, float alpha) {
        BedrockPolygon.emit(polygons, pose, consumer, light, overlay, red, green, blue, alpha);
    }
}
