// Stand-in for Minecraft's Entity (host: Minecraft): a named thing with an id.
package net.minecraft.world.entity;

import java.util.UUID;

public class Entity {
    private final String name;
    private final UUID uuid = UUID.randomUUID();

    public Entity(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    /** Readable name: getUUID. */
    public UUID m_20148_() { return uuid; }
}
