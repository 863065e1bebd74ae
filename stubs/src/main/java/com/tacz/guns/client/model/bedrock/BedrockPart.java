// Stand-in for TaCZ's BedrockPart (host: TaCZ): a bone with its transform, cubes and children.
package com.tacz.guns.client.model.bedrock;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Quaternionf;

public class BedrockPart {
    public final String name;
    public final List<BedrockCube> cubes = new ArrayList<>();
    public final List<BedrockPart> children = new ArrayList<>();
    public float x, y, z;
    public float xRot, yRot, zRot;
    public float offsetX, offsetY, offsetZ;
    public float xScale = 1, yScale = 1, zScale = 1;
    public final Quaternionf additionalQuaternion = new Quaternionf();
    public boolean visible = true;
    /** Drawn at full brightness, as emissive bones are. */
    public boolean illuminated;

    public BedrockPart(String name) {
        this.name = name;
    }

    /** Applies this bone's offset, pivot (model units), rotation and scale to the pose. */
    public void translateAndRotateAndScale(PoseStack pose) {
        pose.m_252880_(offsetX, offsetY, offsetZ);
        pose.m_252880_(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0 || yRot != 0 || zRot != 0) pose.m_252781_(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        pose.m_252781_(additionalQuaternion);
        if (xScale != 1 || yScale != 1 || zScale != 1) pose.m_85841_(xScale, yScale, zScale);
    }

    public void render(PoseStack pose, ItemDisplayContext context, VertexConsumer consumer, int light, int overlay) {
        if (!visible) return;
        int partLight = illuminated ? LightTexture.FULL_BRIGHT : light;
        pose.m_85836_();
        translateAndRotateAndScale(pose);
        for (BedrockCube cube : cubes) cube.compile(pose.m_85850_(), consumer, partLight, overlay, 1, 1, 1, 1);
        for (BedrockPart child : children) child.render(pose, context, consumer, partLight, overlay);
        pose.m_85849_();
    }
}
