// Stand-in for TaCZ's BedrockAttachmentModel (host: TaCZ): a scope whose lens (ocular) bones write
// their 1-based index into the stencil buffer before renderOcularAndDivision draws each reticle
// (division) where its lens is.
package com.tacz.guns.client.model;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.tacz.guns.client.model.bedrock.BedrockPart;
import com.tacz.guns.client.resource.pojo.model.BedrockModelPOJO;
import com.tacz.guns.client.resource.pojo.model.BedrockVersion;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;

import org.lwjgl.opengl.GL11;
import org.slf4j.LoggerFactory;

public class BedrockAttachmentModel extends BedrockAnimatedModel {
    protected List<List<BedrockPart>> divisionNodePaths = new ArrayList<>();
    protected List<List<BedrockPart>> ocularNodePaths = new ArrayList<>();
    protected List<Boolean> isScopeOcular = new ArrayList<>();
    private final List<List<BedrockPart>> scopeViewPaths = new ArrayList<>();
    private final boolean scope;
    private final boolean sight;

    /**
     * Unlike TaCZ, which finds lens and view bones by name while building the model, this stub
     * gets them only through addLens and addScopeView, and it takes the scope and sight flags as
     * given.
     */
    public BedrockAttachmentModel(BedrockModelPOJO pojo, BedrockVersion version, boolean scope, boolean sight) {
        super(pojo, version);
        this.scope = scope;
        this.sight = sight;
    }

    /** Adds a lens: the bone path to its ocular, to its division (reticle) and whether it is optical. */
    public void addLens(List<BedrockPart> ocular, List<BedrockPart> division, boolean optical) {
        ocularNodePaths.add(ocular);
        divisionNodePaths.add(division);
        isScopeOcular.add(optical);
    }

    public void addScopeView(List<BedrockPart> view) {
        scopeViewPaths.add(view);
    }

    public boolean isScope() { return scope; }

    public boolean isSight() { return sight; }

    public List<BedrockPart> getScopeViewPath(int index) {
        return index >= 0 && index < scopeViewPaths.size() ? scopeViewPaths.get(index) : null;
    }

    @Override
    public void render(PoseStack pose, ItemDisplayContext context, RenderType renderType, int light, int overlay) {
        // The lens bones are drawn on their own below, not with the body.
        List<BedrockPart> lensParts = new ArrayList<>();
        for (List<List<BedrockPart>> paths : List.of(ocularNodePaths, divisionNodePaths)) {
            for (List<BedrockPart> path : paths) if (!path.isEmpty()) lensParts.add(path.get(path.size() - 1));
        }
        lensParts.forEach(part -> part.visible = false);
        try {
            super.render(pose, context, renderType, light, overlay);
        } finally {
            lensParts.forEach(part -> part.visible = true);
        }
        if (GL11.glIsEnabled(GL11.GL_STENCIL_TEST)) {
            RenderSystem.colorMask(false, false, false, false);
            RenderSystem.stencilMask(0xFF);
            RenderSystem.stencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_REPLACE);
            for (int index = 0; index < ocularNodePaths.size() && index < 127; index++) {
                RenderSystem.stencilFunc(GL11.GL_ALWAYS, index + 1, 0xFF);
                renderTempPart(pose, context, renderType, light, overlay, ocularNodePaths.get(index));
            }
            RenderSystem.stencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_KEEP);
            RenderSystem.colorMask(true, true, true, true);
        }
        renderOcularAndDivision(pose, context, renderType, light, overlay, isScope());
    }

    /** The game's own lens: each division drawn where its lens wrote the stencil. */
    public void renderOcularAndDivision(PoseStack matrixStack, ItemDisplayContext transformType, RenderType renderType,
                                        int light, int overlay, boolean isScope) {
        // This logs at info level on every draw, which TaCZ's own method does not do.
        LoggerFactory.getLogger("host").info("tacz lens drawn natively ({} lenses)", ocularNodePaths.size());
        for (int index = 0; index < divisionNodePaths.size() && index < 127; index++) {
            RenderSystem.stencilFunc(GL11.GL_EQUAL, index + 1, 0xFF);
            renderTempPart(matrixStack, transformType, renderType, light, overlay, divisionNodePaths.get(index));
        }
    }

    /** Draws the last bone of a path under the transforms of the bones before it. */
    private void renderTempPart(PoseStack pose, ItemDisplayContext context, RenderType renderType, int light, int overlay,
                                List<BedrockPart> path) {
        if (path.isEmpty()) return;
        pose.m_85836_();
        for (int i = 0; i < path.size() - 1; i++) path.get(i).translateAndRotateAndScale(pose);
        BufferBuilder builder = Tesselator.m_85913_().m_85915_();
        builder.m_166779_(renderType.m_173186_(), renderType.m_110508_());
        path.get(path.size() - 1).render(pose, context, builder, light, overlay);
        renderType.draw(builder);
        pose.m_85849_();
    }
}
