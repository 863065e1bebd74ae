// Stand-in for TaCZ's client attachment index (host: TaCZ): model, texture, views and zoom levels
// of an attachment; views are 1-based and picked by the stored zoom number.
package com.tacz.guns.client.resource.index;

import com.tacz.guns.client.model.BedrockAttachmentModel;

import net.minecraft.resources.ResourceLocation;

public class ClientAttachmentIndex {
    private final BedrockAttachmentModel model;
    private final ResourceLocation texture;
    private final int[] views;
    private final float[] zoom;

    public ClientAttachmentIndex(BedrockAttachmentModel model, ResourceLocation texture, int[] views, float[] zoom) {
        this.model = model;
        this.texture = texture;
        this.views = views;
        this.zoom = zoom;
    }

    public BedrockAttachmentModel getAttachmentModel() { return model; }

    public ResourceLocation getModelTexture() { return texture; }

    public boolean isScope() { return model.isScope(); }

    public boolean isSight() { return model.isSight(); }

    public int[] getViews() { return views; }

    public float[] getZoom() { return zoom; }
}
