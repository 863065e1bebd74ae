/*
 * Tests ConfigDisplayOrder.sort using local records whose accessor names match the Configured
 * screen's getActiveConfig, getModId and getLabel. One test gives a screen whose config mod id is
 * tacz_pip_scope and checks that the mod's known keys come first, with unknown labels after them.
 * The other checks that a different mod id, or an object that is not a screen at all, leaves the
 * order to the comparator that is passed in.
 */
package com.torsatra.taczpip.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.Test;

class ConfigDisplayOrderTest {
    public record Config(String getModId) {}

    public record Screen(Config getActiveConfig) {}

    public record Entry(String getLabel) {}

    /**
     * Compares the full labels, so entries carrying the tacz_pip_scope.config. prefix sort by the
     * rest of the key.
     */
    private static final Comparator<Object> BY_LABEL = Comparator.comparing(entry -> ((Entry) entry).getLabel());

    /** Without a loaded language, a label is its translation key. */
    private static List<Object> entries(String... keys) {
        List<Object> entries = new ArrayList<>();
        // A key that already has a dot is kept as it is and stands for an unknown label. Any other
        // key gets the mod's prefix, so "lensEffects" becomes "tacz_pip_scope.config.lensEffects".
        for (String key : keys) entries.add(new Entry(key.contains(".") ? key : "tacz_pip_scope.config." + key));
        return entries;
    }

    private static List<String> labels(List<Object> entries) {
        // Strips the prefix again so the assertions can list short names.
        return entries.stream().map(entry -> ((Entry) entry).getLabel().replace("tacz_pip_scope.config.", "")).toList();
    }

    @Test
    void ownScreenFollowsTheKeysAndUnknownLabelsGoLast() {
        List<Object> entries = entries("pipParticles", "zzz.unknown", "aaa.unknown", "lensEffects", "enableWorldFovPrototype");
        ConfigDisplayOrder.sort(new Screen(new Config("tacz_pip_scope")), entries, BY_LABEL);
        // The unknown labels were given zzz before aaa and come out aaa before zzz, so they are
        // still ordered among themselves after the known keys.
        assertEquals(List.of("enableWorldFovPrototype", "lensEffects", "pipParticles", "aaa.unknown", "zzz.unknown"), labels(entries));
    }

    @Test
    void otherScreensAndBrokenOnesKeepTheirOwnOrder() {
        List<Object> entries = entries("pipParticles", "lensEffects");
        ConfigDisplayOrder.sort(new Screen(new Config("configured")), entries, BY_LABEL);
        // This is plain BY_LABEL order, in which "...config.lensEffects" sorts before
        // "...config.pipParticles".
        assertEquals(List.of("lensEffects", "pipParticles"), labels(entries));
        List<Object> again = entries("pipParticles", "lensEffects");
        // A String in the screen position must not throw, and it still gets the comparator's
        // order.
        ConfigDisplayOrder.sort("not a screen", again, BY_LABEL);
        assertEquals(List.of("lensEffects", "pipParticles"), labels(again));
    }
}
