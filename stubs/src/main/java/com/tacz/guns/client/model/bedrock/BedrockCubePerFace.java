// Stand-in for TaCZ's BedrockCubePerFace (host: TaCZ): a cube given face by face.
package com.tacz.guns.client.model.bedrock;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public class BedrockCubePerFace implements BedrockCube {
    private final BedrockPolygon[] polygons;

    /**
     * Takes finished faces, whereas TaCZ's cube builds its faces from the cube's data.
     */
    public BedrockCubePerFace(BedrockPolygon... polygons) {
        this.polygons = polygons;
    }

    @Override
    public void compile(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay,
                        float red, float green, float blue, float alpha) {
        BedrockPolygon.emit(polygons, pose, consumer, light, overlay, red, green, blue, alpha);
    }
}
