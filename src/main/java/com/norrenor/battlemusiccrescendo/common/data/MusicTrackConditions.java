/*
 * Holds the optional conditions attached to a music track and reads them from the conditions
 * object of the track JSON. Missing fields fall back to neutral values: empty lists, 0, false and
 * an empty screen. The match methods treat an empty list or a blank screen as matching anything,
 * so a condition narrows selection only when it is set. MusicTrackConditionsJson writes the same
 * keys back out.
 */
package com.norrenor.battlemusiccrescendo.common.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public record MusicTrackConditions(
        List<ResourceLocation> dimensions,
        List<ResourceLocation> biomes,
        List<ResourceLocation> structures,
        List<ResourceLocation> entityIds,
        List<ResourceLocation> entityTags,
        int minEnemyCount,
        boolean boss,
        boolean pvp,
        boolean criticalHealth,
        String screen) {
    public static MusicTrackConditions empty() {
        return new MusicTrackConditions(
                Collections.emptyList(),
                Collections.emptyList(),
                Collections.emptyList(),
                Collections.emptyList(),
                Collections.emptyList(),
                0,
                false,
                false,
                false,
                "");
    }

    /**
     * A null or JSON-null object gives empty(). Present values must have the expected JSON type,
     * because getAsInt, getAsBoolean and getAsString throw on a mismatch. The entityIds field is
     * read from the key "entities".
     */
    public static MusicTrackConditions fromJson(final JsonObject json) {
        if (json == null || json.isJsonNull()) {
            return empty();
        }
        return new MusicTrackConditions(
                parseIdList(json, "dimensions"),
                parseIdList(json, "biomes"),
                parseIdList(json, "structures"),
                parseIdList(json, "entities"),
                parseIdList(json, "entity_tags"),
                json.has("min_enemy_count") ? json.get("min_enemy_count").getAsInt() : 0,
                json.has("boss") && json.get("boss").getAsBoolean(),
                json.has("pvp") && json.get("pvp").getAsBoolean(),
                json.has("critical_health") && json.get("critical_health").getAsBoolean(),
                json.has("screen") ? json.get("screen").getAsString() : "");
    }

    /**
     * A missing key or a non-array value yields an empty list. Each element is parsed as a
     * ResourceLocation, so one malformed id makes the whole parse throw. The returned list is
     * unmodifiable.
     */
    private static List<ResourceLocation> parseIdList(final JsonObject json, final String key) {
        if (!json.has(key) || !json.get(key).isJsonArray()) {
            return Collections.emptyList();
        }
        final JsonArray array = json.getAsJsonArray(key);
        return array.asList().stream()
                .map(element -> ResourceLocation.parse(element.getAsString()))
                .toList();
    }

    public boolean matchesDimension(final ResourceLocation dimension) {
        return dimensions.isEmpty() || dimensions.contains(dimension);
    }

    /**
     * An empty Optional fails whenever a biome list is set, and the same holds for structures
     * below.
     */
    public boolean matchesBiome(final Optional<ResourceLocation> biome) {
        return biomes.isEmpty() || biome.filter(biomes::contains).isPresent();
    }

    public boolean matchesStructure(final Optional<ResourceLocation> structure) {
        return structures.isEmpty() || structure.filter(structures::contains).isPresent();
    }

    /**
     * The comparison ignores case. A null screenId never matches a set screen, because
     * equalsIgnoreCase(null) returns false.
     */
    public boolean matchesScreen(final String screenId) {
        return screen == null || screen.isBlank() || screen.equalsIgnoreCase(screenId);
    }
}
