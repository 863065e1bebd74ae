// Stand-in for Forge's ModLoadingContext (host: Forge): knows the mod being constructed and
// collects the configs it registers.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

/**
 * One context shared by all threads, unlike Forge's per-thread one; registered configs are only
 * listed.
 */
public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private ModContainer active;
    private final List<ModConfig> configs = new ArrayList<>();

    public static ModLoadingContext get() { return INSTANCE; }

    public void setActiveContainer(ModContainer container) { active = container; }

    public ModContainer getActiveContainer() { return active; }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        configs.add(new ModConfig(type, spec, active.getModId()));
    }

    public List<ModConfig> configs() { return configs; }
}
