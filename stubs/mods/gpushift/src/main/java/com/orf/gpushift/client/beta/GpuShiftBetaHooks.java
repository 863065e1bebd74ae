// Stand-in for GpuShift's GpuShiftBetaHooks (host: GpuShift): its budget culls block entities and item frames.
package com.orf.gpushift.client.beta;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class GpuShiftBetaHooks {
    private GpuShiftBetaHooks() {}

    public static boolean shouldCullBlockEntity(BlockEntity blockEntity) { return true; }

    public static boolean shouldCullItemFrame(Entity entity) { return true; }
}
