// Stand-in for Configured's ConfigScreen (host: Configured): lists one folder of a mod's config, or search results, as labelled entries sorted by label, and logs the labels in order.
package com.mrcrayfish.configured.client.screen;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.resources.language.I18n;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

import org.slf4j.LoggerFactory;

public class ConfigScreen {
    private static final Comparator<Item> SORT_ALPHABETICALLY = Comparator.comparing(Item::getLabel);
    private final ForgeConfig config;
    private final List<String> folder;

    public ConfigScreen(ModConfig config, List<String> folder) {
        this.config = new ForgeConfig(config);
        this.folder = folder;
    }

    public ForgeConfig getActiveConfig() { return config; }

    /** The folder's values and sub-folders, sorted. */
    public List<Item> constructEntries() {
        List<Item> entries = new ArrayList<>();
        List<List<String>> folders = new ArrayList<>();
        ForgeConfigSpec spec = config.config().spec();
        int depth = folder.size() + 1;
        for (ForgeConfigSpec.ConfigValue<?> value : spec.values()) {
            List<String> path = value.getPath();
            if (path.size() < depth || !path.subList(0, folder.size()).equals(folder)) continue;
            List<String> child = path.subList(0, depth);
            if (path.size() == depth) entries.add(new Item(label(value.getTranslationKey(), path)));
            else if (!folders.contains(child) && folders.add(child)) entries.add(new Item(label(spec.sectionTranslation(child), child)));
        }
        entries.sort(SORT_ALPHABETICALLY);
        // This stub writes each screen's labels, in their final sorted order, to the host log.
        // Configured's own screen does not log its entries this way.
        log("screen " + config.getModId() + "/" + String.join("/", folder), entries);
        return entries;
    }

    /** The values of the whole config whose label holds the query, sorted. */
    public List<Item> getSearchResults(String query) {
        List<Item> entries = new ArrayList<>();
        for (ForgeConfigSpec.ConfigValue<?> value : config.config().spec().values()) {
            Item item = new Item(label(value.getTranslationKey(), value.getPath()));
            if (item.getLabel().toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT))) entries.add(item);
        }
        entries.sort(SORT_ALPHABETICALLY);
        log("search " + config.getModId() + " \"" + query + "\"", entries);
        return entries;
    }

    /** The translated key, or the name made readable ("lensEffects" becomes "Lens Effects"). */
    private static String label(String key, List<String> path) {
        if (key != null) return I18n.m_118938_(key);
        String name = path.get(path.size() - 1).replaceAll("([a-z])([A-Z])", "$1 $2");
        return name.substring(0, 1).toUpperCase(Locale.ROOT) + name.substring(1);
    }

    private static void log(String what, List<Item> entries) {
        LoggerFactory.getLogger("host").info("configured {}: {}", what, String.join(", ", entries.stream().map(Item::getLabel).toList()));
    }

    public record ForgeConfig(ModConfig config) {
        public String getModId() { return config.modId(); }
    }

    public static class Item {
        private final String label;

        public Item(String label) { this.label = label; }

        public String getLabel() { return label; }
    }
}
