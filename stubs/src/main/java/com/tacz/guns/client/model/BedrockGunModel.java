// Stand-in for TaCZ's BedrockGunModel (host: TaCZ): draws the gun inside the item-entity stencil
// test, then its scope, which writes each lens's stencil value and draws its ocular and division.
package com.tacz.guns.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.tacz.guns.client.resource.pojo.model.BedrockModelPOJO;
import com.tacz.guns.client.resource.pojo.model.BedrockVersion;
import com.tacz.guns.util.RenderHelper;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class BedrockGunModel extends BedrockAnimatedModel {
    private boolean renderHand = true;
    private BedrockAttachmentModel scope;
    private ResourceLocation scopeTexture;

    public BedrockGunModel(BedrockModelPOJO pojo, BedrockVersion version) {
        super(pojo, version);
    }

    public boolean getRenderHand() { return renderHand; }

    public void setRenderHand(boolean renderHand) { this.renderHand = renderHand; }

    /** The scope drawn on this gun, with its texture; null for none. */
    public void setScope(BedrockAttachmentModel scope, ResourceLocation texture) {
        this.scope = scope;
        this.scopeTexture = texture;
    }

    public void render(PoseStack matrixStack, ItemStack gunItem, ItemDisplayContext transformType, RenderType renderType,
                       int light, int overlay) {
        RenderHelper.enableItemEntityStencilTest();
        super.render(matrixStack, transformType, renderType, light, overlay);
        if (scope != null) scope.render(matrixStack, transformType, RenderType.m_110452_(scopeTexture), light, overlay);
        RenderHelper.disableItemEntityStencilTest();
    }
}
