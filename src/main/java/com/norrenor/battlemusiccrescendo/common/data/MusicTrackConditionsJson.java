/*
 * Converts MusicTrackConditions to JSON and builds them from an editor's comma-separated text
 * fields. toJson writes only non-default values, under the same keys that fromJson reads, so empty
 * lists, zero counts and false flags are left out and read back as the same defaults. joinList and
 * parseCommaList write and read the comma text form of id lists.
 */
package com.norrenor.battlemusiccrescendo.common.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;

public final class MusicTrackConditionsJson {
    private MusicTrackConditionsJson() {
    }

    public static JsonObject toJson(final MusicTrackConditions conditions) {
        final JsonObject json = new JsonObject();
        addList(json, "dimensions", conditions.dimensions());
        addList(json, "biomes", conditions.biomes());
        addList(json, "structures", conditions.structures());
        addList(json, "entities", conditions.entityIds());
        addList(json, "entity_tags", conditions.entityTags());
        // A count of 0 or below is omitted, so a negative count reads back as 0.
        if (conditions.minEnemyCount() > 0) {
            json.addProperty("min_enemy_count", conditions.minEnemyCount());
        }
        if (conditions.boss()) {
            json.addProperty("boss", true);
        }
        if (conditions.pvp()) {
            json.addProperty("pvp", true);
        }
        if (conditions.criticalHealth()) {
            json.addProperty("critical_health", true);
        }
        if (conditions.screen() != null && !conditions.screen().isBlank()) {
            json.addProperty("screen", conditions.screen());
        }
        return json;
    }

    public static MusicTrackConditions fromEditorFields(
            final String dimensions,
            final String biomes,
            final String structures,
            final String entities,
            final String entityTags,
            final String minEnemyCount,
            final boolean boss,
            final boolean pvp,
            final boolean criticalHealth) {
        // There is no screen parameter, so screen is always empty here, and toJson on the result
        // omits it.
        return new MusicTrackConditions(
                parseCommaList(dimensions),
                parseCommaList(biomes),
                parseCommaList(structures),
                parseCommaList(entities),
                parseCommaList(entityTags),
                parseInt(minEnemyCount, 0),
                boss,
                pvp,
                criticalHealth,
                "");
    }

    public static String joinList(final List<ResourceLocation> ids) {
        return ids.stream()
                .map(ResourceLocation::toString)
                .collect(Collectors.joining(", "));
    }

    public static List<ResourceLocation> parseCommaList(final String raw) {
        if (raw == null || raw.isBlank()) {
            return List.of();
        }
        // Tokens are trimmed and kept only if they contain a colon, so "minecraft:overworld, foo,
        // , mod:x" gives [minecraft:overworld, mod:x]. A token that has a colon but invalid
        // characters still reaches ResourceLocation.parse and throws.
        return Arrays.stream(raw.split(","))
                .map(String::trim)
                .filter(value -> !value.isBlank() && value.contains(":"))
                .map(ResourceLocation::parse)
                .toList();
    }

    private static void addList(final JsonObject json, final String key, final List<ResourceLocation> values) {
        if (values == null || values.isEmpty()) {
            return;
        }
        final JsonArray array = new JsonArray();
        values.forEach(value -> array.add(value.toString()));
        json.add(key, array);
    }

    /**
     * Any exception, including one from a null text, returns the fallback. With a fallback of 0, "
     * 5 " gives 5 and "abc" gives 0.
     */
    private static int parseInt(final String text, final int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (final Exception ignored) {
            return fallback;
        }
    }
}
