// Stand-in for TaCZ's BedrockModel (host: TaCZ): root parts drawn in one batch with a render type.
package com.tacz.guns.client.model.bedrock;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.tacz.guns.client.resource.pojo.model.BedrockModelPOJO;
import com.tacz.guns.client.resource.pojo.model.BedrockVersion;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;

import org.slf4j.LoggerFactory;

public class BedrockModel {
    protected final Map<String, ModelRendererWrapper> modelMap = new LinkedHashMap<>();
    protected final List<BedrockPart> shouldRender = new ArrayList<>();

    /**
     * Takes parts that are already built from the POJO, whereas TaCZ builds bones and cubes from
     * the parsed geometry.
     */
    public BedrockModel(BedrockModelPOJO pojo, BedrockVersion version) {
        for (BedrockPart root : pojo.roots()) {
            shouldRender.add(root);
            index(root);
        }
    }

    private void index(BedrockPart part) {
        modelMap.put(part.name, new ModelRendererWrapper(part));
        for (BedrockPart child : part.children) index(child);
    }

    public List<BedrockPart> getShouldRender() { return shouldRender; }

    public void render(PoseStack pose, ItemDisplayContext context, RenderType renderType, int light, int overlay) {
        BufferBuilder builder = Tesselator.m_85913_().m_85915_();
        builder.m_166779_(renderType.m_173186_(), renderType.m_110508_());
        int built = BedrockPolygon.cubesBuilt;
        for (BedrockPart part : shouldRender) part.render(pose, context, builder, light, overlay);
        // Logs every draw with the first root's name and the number of cubes built, which TaCZ's
        // model does not do.
        LoggerFactory.getLogger("host").info("tacz model {} drawn, cubes built={}", shouldRender.get(0).name,
                BedrockPolygon.cubesBuilt - built);
        renderType.draw(builder);
    }
}
