// Stand-in for TaCZ's BedrockVersion (host: TaCZ).
package com.tacz.guns.client.resource.pojo.model;

public enum BedrockVersion { LEGACY, NEW }
