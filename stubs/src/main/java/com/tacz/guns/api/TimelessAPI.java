// Stand-in for TaCZ's TimelessAPI (host: TaCZ): the client indexes of the loaded gun pack.
package com.tacz.guns.api;

import com.tacz.guns.client.resource.index.ClientAttachmentIndex;
import com.tacz.guns.client.resource.index.ClientGunIndex;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public final class TimelessAPI {
    private static final Map<ResourceLocation, ClientAttachmentIndex> ATTACHMENTS = new HashMap<>();
    private static final Map<ResourceLocation, ClientGunIndex> GUNS = new HashMap<>();

    private TimelessAPI() {}

    public static Optional<ClientAttachmentIndex> getClientAttachmentIndex(ResourceLocation id) {
        return Optional.ofNullable(ATTACHMENTS.get(id));
    }

    public static Optional<ClientGunIndex> getClientGunIndex(ResourceLocation id) {
        return Optional.ofNullable(GUNS.get(id));
    }

    public static void registerClientAttachmentIndex(ResourceLocation id, ClientAttachmentIndex index) {
        ATTACHMENTS.put(id, index);
    }

    public static void registerClientGunIndex(ResourceLocation id, ClientGunIndex index) {
        GUNS.put(id, index);
    }
}
