// Stand-in for the host (Minecraft): the en_us strings of the active resource packs.
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static Language instance = new Language(Map.of());

    private final Map<String, String> strings;

    /** The game's own strings that the mod shows, beside those of the packs. */
    public Language(Map<String, String> strings) {
        this.strings = new HashMap<>(Map.of("options.on", "ON", "options.off", "OFF", "gui.done", "Done", "menu.options", "Options...",
                "fml.menu.mods", "Mods"));
        this.strings.putAll(strings);
    }

    public static Language getInstance() {
        return instance;
    }

    public static void inject(Language language) {
        instance = language;
    }

    public String getOrDefault(String key) {
        return strings.getOrDefault(key, key);
    }
}
