// Stand-in for TaCZ's ModelRendererWrapper (host: TaCZ).
package com.tacz.guns.client.model.bedrock;

public class ModelRendererWrapper {
    private final BedrockPart part;

    public ModelRendererWrapper(BedrockPart part) { this.part = part; }

    public BedrockPart getModelRenderer() { return part; }
}
