// Stand-in for Forge's ModList (host: Forge): the mods of this run, by id.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class ModList {
    private static ModList instance;
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private ModList(List<ModContainer> containers) {
        for (ModContainer container : containers) mods.put(container.getModId(), container);
    }

    /**
     * Forge builds this list itself from mod files; here callers hand in ready containers.
     */
    public static void set(List<ModContainer> containers) { instance = new ModList(containers); }

    public static ModList get() { return instance; }

    public boolean isLoaded(String modId) { return mods.containsKey(modId); }

    public Optional<? extends ModContainer> getModContainerById(String modId) { return Optional.ofNullable(mods.get(modId)); }

    public List<ModContainer> containers() { return new ArrayList<>(mods.values()); }
}
