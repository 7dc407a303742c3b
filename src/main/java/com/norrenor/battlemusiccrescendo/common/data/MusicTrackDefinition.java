/*
 * Parses one track JSON file into an immutable MusicTrackDefinition. parse checks the required
 * type, resolves the sound id and fills a default for each optional field. It derives the combat
 * state and the default priority from the type through two exhaustive switches, then snaps the
 * numeric priority onto the nearest MusicPriority constant. Sound ids may be bare names,
 * namespaced ids or .ogg file names, and each resolves to a ResourceLocation. Malformed input ends
 * in an exception rather than a partial definition.
 */
package com.norrenor.battlemusiccrescendo.common.data;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrenor.battlemusiccrescendo.BattleMusicCrescendo;
import com.norrenor.battlemusiccrescendo.common.combat.CombatState;
import com.norrenor.battlemusiccrescendo.common.combat.MusicPriority;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

/**
 * Data-driven music track descriptor parsed from JSON.
 */
public record MusicTrackDefinition(
        ResourceLocation id,
        ResourceLocation sound,
        MusicTrackType type,
        CombatState combatState,
        MusicPriority priority,
        int minDurationTicks,
        int fadeInTicks,
        int fadeOutTicks,
        boolean loop,
        MusicTrackConditions conditions) {
    /**
     * When the JSON has no id, the file id becomes the track id. The type is checked before the
     * sound, so a file missing both reports the missing type.
     */
    public static MusicTrackDefinition parse(final ResourceLocation fileId, final String jsonText) {
        final JsonObject root = JsonParser.parseString(jsonText).getAsJsonObject();
        final ResourceLocation trackId = root.has("id")
                ? ResourceLocation.parse(root.get("id").getAsString())
                : fileId;
        if (!root.has("type") || root.get("type").isJsonNull()) {
            throw new IllegalArgumentException("missing required field: type in " + fileId);
        }
        final ResourceLocation sound = resolveSoundId(root, fileId);
        final MusicTrackType type = MusicTrackType.fromString(root.get("type").getAsString());
        // Without an explicit priority, the type's default weight is used, for example 60 for
        // BOSS.
        final int priorityWeight = root.has("priority") ? root.get("priority").getAsInt() : defaultPriority(type);
        final int minDuration = root.has("min_duration_ticks") ? root.get("min_duration_ticks").getAsInt() : 200;
        // A value of -1 records that the file set no fade length. loop defaults to true and is
        // false only when the file says so.
        final int fadeIn = root.has("fade_in_ticks") ? root.get("fade_in_ticks").getAsInt() : -1;
        final int fadeOut = root.has("fade_out_ticks") ? root.get("fade_out_ticks").getAsInt() : -1;
        final boolean loop = !root.has("loop") || root.get("loop").getAsBoolean();
        final MusicTrackConditions conditions = MusicTrackConditions.fromJson(
                root.has("conditions") ? root.getAsJsonObject("conditions") : null);
        final CombatState state = combatStateFor(type);
        // The clamp bounds the index to 0..length-1 before the array is accessed.
        final MusicPriority priorityEnum = MusicPriority.values()[
                Math.min(MusicPriority.values().length - 1, Math.max(0, mapPriorityWeight(priorityWeight)))];
        return new MusicTrackDefinition(
                trackId,
                sound,
                type,
                state,
                priorityEnum,
                minDuration,
                fadeIn,
                fadeOut,
                loop,
                conditions);
    }

    /**
     * ogg_file wins over sound when both are set and non-blank. A blank or JSON-null value falls
     * through to the next source, and when neither yields a value the method throws, naming the
     * file.
     */
    public static ResourceLocation resolveSoundId(final JsonObject root, final ResourceLocation fileId) {
        if (root.has("ogg_file") && !root.get("ogg_file").isJsonNull()) {
            final String ogg = root.get("ogg_file").getAsString();
            if (ogg != null && !ogg.isBlank()) {
                return parseSoundId(stripOggExtension(ogg.trim()));
            }
        }
        if (root.has("sound") && !root.get("sound").isJsonNull()) {
            final String raw = root.get("sound").getAsString();
            if (raw != null && !raw.isBlank()) {
                return parseSoundId(raw);
            }
        }
        throw new IllegalArgumentException("missing sound or ogg_file in " + fileId);
    }

    /**
     * "boss_theme.ogg" becomes boss_theme in the BattleMusicCrescendo.MODID namespace.
     * "minecraft:music/x.OGG" keeps its namespace and becomes minecraft:music/x, because the
     * extension check ignores case. Only a trailing .ogg is removed.
     */
    public static ResourceLocation parseSoundId(final String raw) {
        if (raw == null || raw.isBlank()) {
            throw new IllegalArgumentException("sound id is required");
        }
        String normalized = raw.trim();
        if (normalized.toLowerCase(Locale.ROOT).endsWith(".ogg")) {
            normalized = normalized.substring(0, normalized.length() - 4);
        }
        if (normalized.contains(":")) {
            return ResourceLocation.parse(normalized);
        }
        return ResourceLocation.fromNamespaceAndPath(BattleMusicCrescendo.MODID, normalized);
    }

    private static String stripOggExtension(final String name) {
        if (name.toLowerCase(Locale.ROOT).endsWith(".ogg")) {
            return name.substring(0, name.length() - 4);
        }
        return name;
    }

    /**
     * These switch expressions over the enum have no default branch, so a new MusicTrackType
     * constant will not compile until it has a case here and in combatStateFor.
     */
    private static int defaultPriority(final MusicTrackType type) {
        return switch (type) {
            case MENU -> 95;
            case VICTORY -> 90;
            case SCRIPTED -> 80;
            case PVP -> 70;
            case BOSS -> 60;
            case DEFEAT -> 50;
            case INTENSE -> 40;
            case COMBAT -> 30;
            case TENSION -> 20;
            case AMBIENT, EXPLORATION -> 10;
        };
    }

    /**
     * Type names and state names differ in places: COMBAT maps to LIGHT_COMBAT, INTENSE to
     * INTENSE_COMBAT and DEFEAT to CRITICAL_DANGER.
     */
    private static CombatState combatStateFor(final MusicTrackType type) {
        return switch (type) {
            case MENU -> CombatState.MENU;
            case VICTORY -> CombatState.VICTORY;
            case AMBIENT -> CombatState.AMBIENT;
            case EXPLORATION -> CombatState.EXPLORATION;
            case TENSION -> CombatState.TENSION;
            case COMBAT -> CombatState.LIGHT_COMBAT;
            case INTENSE -> CombatState.INTENSE_COMBAT;
            case BOSS -> CombatState.BOSS;
            case DEFEAT -> CombatState.CRITICAL_DANGER;
            case PVP -> CombatState.PVP;
            case SCRIPTED -> CombatState.SCRIPTED;
        };
    }

    /**
     * An exact weight match wins. Otherwise the constant with the smallest absolute difference is
     * chosen, and a tie keeps the earlier constant because the comparison is strict. With
     * constants weighted 60 and 70, a weight of 65 picks the one weighted 60.
     */
    private static int mapPriorityWeight(final int weight) {
        for (int i = 0; i < MusicPriority.values().length; i++) {
            if (MusicPriority.values()[i].weight() == weight) {
                return i;
            }
        }
        int closest = 0;
        int bestDiff = Integer.MAX_VALUE;
        for (int i = 0; i < MusicPriority.values().length; i++) {
            final int diff = Math.abs(MusicPriority.values()[i].weight() - weight);
            if (diff < bestDiff) {
                bestDiff = diff;
                closest = i;
            }
        }
        return closest;
    }

    /**
     * Logs the track id only when the mod logger has debug output enabled.
     */
    public void logLoaded() {
        if (BattleMusicCrescendo.LOGGER.isDebugEnabled()) {
            BattleMusicCrescendo.LOGGER.debug("Loaded music track {}", id);
        }
    }
}
