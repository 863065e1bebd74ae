// Stand-in for TaCZ's client gun index (host: TaCZ): a gun's model and texture.
package com.tacz.guns.client.resource.index;

import com.tacz.guns.client.model.BedrockGunModel;

import net.minecraft.resources.ResourceLocation;

public record ClientGunIndex(BedrockGunModel getGunModel, ResourceLocation getModelTexture) {
}
