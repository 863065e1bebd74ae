// Stand-in for Minecraft's I18n (host: Minecraft): translates keys from the loaded en_us.json files.
package net.minecraft.client.resources.language;

import java.util.HashMap;
import java.util.Map;

public final class I18n {
    private static final Map<String, String> LANGUAGE = new HashMap<>();

    private I18n() {}

    public static void load(Map<String, String> entries) {
        LANGUAGE.putAll(entries);
    }

    /** Readable name: get; an unknown key comes back unchanged. */
    public static String m_118938_(String key, Object... arguments) {
        String pattern = LANGUAGE.getOrDefault(key, key);
        return arguments.length == 0 ? pattern : String.format(pattern, arguments);
    }
}
