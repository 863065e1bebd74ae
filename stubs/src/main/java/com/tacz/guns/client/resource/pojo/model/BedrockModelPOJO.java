// Stand-in for TaCZ's BedrockModelPOJO (host: TaCZ): here just the model's root parts, already built.
package com.tacz.guns.client.resource.pojo.model;

import com.tacz.guns.client.model.bedrock.BedrockPart;

import java.util.List;

public record BedrockModelPOJO(List<BedrockPart> roots) {
}
