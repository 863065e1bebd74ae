// Stand-in for Minecraft's Camera (host: Minecraft): the entity it follows.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;

public class Camera {
    private Entity entity;

    public void setup(Entity entity) { this.entity = entity; }

    /** Readable name: getEntity. */
    public Entity m_90592_() { return entity; }
}
