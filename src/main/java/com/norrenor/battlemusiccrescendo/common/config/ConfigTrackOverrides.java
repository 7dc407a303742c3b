/*
 * Turns the four key=track override lists from CommonConfig into lookup maps, parsing the current
 * config list again on every call. isValidEntry is both the config's element validator and the
 * filter inside parse, so the two apply the same rule.
 */
package com.norrenor.battlemusiccrescendo.common.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ConfigTrackOverrides {
    private ConfigTrackOverrides() {
    }

    public static Map<String, String> biomeOverrides() {
        return parse(CommonConfig.BIOME_TRACK_OVERRIDES.get());
    }

    public static Map<String, String> dimensionOverrides() {
        return parse(CommonConfig.DIMENSION_TRACK_OVERRIDES.get());
    }

    public static Map<String, String> structureOverrides() {
        return parse(CommonConfig.STRUCTURE_TRACK_OVERRIDES.get());
    }

    public static Map<String, String> entityOverrides() {
        return parse(CommonConfig.ENTITY_TRACK_OVERRIDES.get());
    }

    /**
     * Returns the keys of a freshly parsed map; an empty config list gives an immutable empty set.
     */
    public static Set<String> structureSourceIds() {
        return structureOverrides().keySet();
    }

    public static boolean isValidEntry(final Object value) {
        if (!(value instanceof String entry) || entry.isBlank()) {
            return false;
        }
        final int sep = entry.indexOf('=');
        // Rejects a missing '=' (sep is -1), an '=' at the start (sep is 0) and an '=' as the last
        // character. The first '=' splits the entry, so "a:b=c:d" gives key a:b and track c:d.
        if (sep <= 0 || sep >= entry.length() - 1) {
            return false;
        }
        final String key = entry.substring(0, sep).trim();
        final String track = entry.substring(sep + 1).trim();
        return key.contains(":") && track.contains(":");
    }

    /**
     * A later duplicate of a key overwrites the earlier one. An empty or null list returns an
     * immutable map, while any other list yields a new mutable HashMap.
     */
    private static Map<String, String> parse(final List<? extends String> entries) {
        if (entries == null || entries.isEmpty()) {
            return Map.of();
        }
        final Map<String, String> map = new HashMap<>();
        for (final String entry : entries) {
            if (!isValidEntry(entry)) {
                continue;
            }
            final int sep = entry.indexOf('=');
            map.put(entry.substring(0, sep).trim(), entry.substring(sep + 1).trim());
        }
        return map;
    }
}
