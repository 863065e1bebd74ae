// Stand-in for Minecraft's ClientLevel (host: Minecraft): the entities, block entities and particle
// count the level renderer draws.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ClientLevel {
    private final List<Entity> entities = new ArrayList<>();
    private final List<BlockEntity> blockEntities = new ArrayList<>();
    private final int particles;

    public ClientLevel(int particles) {
        this.particles = particles;
    }

    public List<Entity> entities() { return entities; }

    public List<BlockEntity> blockEntities() { return blockEntities; }

    public int particles() { return particles; }
}
