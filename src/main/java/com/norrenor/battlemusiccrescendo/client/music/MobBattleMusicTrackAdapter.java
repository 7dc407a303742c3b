/*
 * Translates track JSON written in an external mob and player format into MusicTrackDefinition
 * records so those files can join the registry. convert first checks the type field with
 * isMobBattleMusicTrack, then reads the shared sound, priority and fade fields and derives an id.
 * It then builds per-type conditions: entity lists or a tag for mob tracks, and empty conditions
 * typed as PvP for player tracks. build derives the combat state from the track type and snaps the
 * numeric weight to a priority level. The two public string helpers let callers locate the
 * matching sound file and recognise sounds in the mobbattlemusic namespace.
 */
package com.norrenor.battlemusiccrescendo.client.music;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norrenor.battlemusiccrescendo.BattleMusicCrescendo;
import com.norrenor.battlemusiccrescendo.common.combat.CombatState;
import com.norrenor.battlemusiccrescendo.common.combat.MusicPriority;
import com.norrenor.battlemusiccrescendo.common.data.MusicTrackConditions;
import com.norrenor.battlemusiccrescendo.common.data.MusicTrackDefinition;
import com.norrenor.battlemusiccrescendo.common.data.MusicTrackType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * Converts Mob Battle Music track JSON into BMC {@link MusicTrackDefinition}.
 */
public final class MobBattleMusicTrackAdapter {
    private static final String MBM_NAMESPACE = "mobbattlemusic";

    private MobBattleMusicTrackAdapter() {
    }

    /**
     * A missing or JSON-null type gives false. The comparison is case-insensitive, so "Mob_Tag"
     * counts.
     */
    public static boolean isMobBattleMusicTrack(JsonObject root) {
        if (!root.has("type") || root.get("type").isJsonNull()) {
            return false;
        }
        return switch (root.get("type").getAsString().toLowerCase(Locale.ROOT)) {
            case "mob_specific", "mob_list", "mob_tag", "player_specific", "player_specific_uuid" -> true;
            default -> false;
        };
    }

    /**
     * Only type is validated up front. sound and the per-type fields mob, mobs and tag are read
     * directly, so a file lacking them throws instead of returning empty. When absent, priority
     * defaults to 30 and fade_time to 40.
     */
    public static Optional<MusicTrackDefinition> convert(ResourceLocation fileId, JsonObject root) {
        if (!isMobBattleMusicTrack(root)) {
            return Optional.empty();
        }

        String type = root.get("type").getAsString().toLowerCase(Locale.ROOT);
        ResourceLocation sound = MusicTrackDefinition.parseSoundId(root.get("sound").getAsString());
        int priority = root.has("priority") ? root.get("priority").getAsInt() : 30;
        int fadeTime = root.has("fade_time") ? root.get("fade_time").getAsInt() : 40;

        // Without an explicit id, the track is named under this mod's namespace from the file
        // path, with slashes flattened to underscores; for example, path tracks/zombie becomes
        // mbm/tracks_zombie.
        ResourceLocation trackId = root.has("id")
                ? ResourceLocation.parse(root.get("id").getAsString())
                : ResourceLocation.fromNamespaceAndPath(BattleMusicCrescendo.MODID,
                "mbm/" + fileId.getPath().replace('/', '_'));

        return switch (type) {
            case "mob_specific" -> Optional.of(build(
                    trackId,
                    sound,
                    mapMobType(root),
                    priority,
                    fadeTime,
                    mobConditions(List.of(parseEntityId(root.get("mob").getAsString())), List.of())));

            case "mob_list" -> Optional.of(build(
                    trackId,
                    sound,
                    mapMobType(root),
                    priority,
                    fadeTime,
                    mobConditions(parseEntityList(root.getAsJsonArray("mobs")), List.of())));

            case "mob_tag" -> Optional.of(build(
                    trackId,
                    sound,
                    mapMobType(root),
                    priority,
                    fadeTime,
                    mobConditions(List.of(), List.of(parseTagId(root.get("tag"))))));

            // Both player kinds read no player field and share identical empty conditions, so they
            // cannot be told apart after conversion.
            case "player_specific", "player_specific_uuid" -> {
                // Player tracks become generic PvP tracks
                yield Optional.of(build(
                        trackId,
                        sound,
                        MusicTrackType.PVP,
                        priority,
                        fadeTime,
                        new MusicTrackConditions(
                                List.of(),
                                List.of(),
                                List.of(),
                                List.of(),
                                List.of(),
                                0,
                                false,
                                true,
                                false,
                                "")));
            }
            default -> Optional.empty();
        };
    }

    /**
     * A group of "enemies", in any letter case, maps to TENSION. Anything else, including a
     * missing group (treated as "attacking"), maps to COMBAT.
     */
    private static MusicTrackType mapMobType(JsonObject root) {
        String group = root.has("group") ? root.get("group").getAsString() : "attacking";
        return "enemies".equalsIgnoreCase(group) ? MusicTrackType.TENSION : MusicTrackType.COMBAT;
    }

    /**
     * Mob conditions put the entity ids and tags in the fourth and fifth slots and pass 1 for the
     * numeric field. Player-track conditions instead pass 0 there and set the second boolean.
     */
    private static MusicTrackConditions mobConditions(List<ResourceLocation> entities, List<ResourceLocation> tags) {
        return new MusicTrackConditions(
                List.of(),
                List.of(),
                List.of(),
                entities,
                tags,
                1,
                false,
                false,
                false,
                "");
    }

    private static CombatState combatStateFor(MusicTrackType type) {
        return switch (type) {
            case PVP -> CombatState.PVP;
            case TENSION -> CombatState.TENSION;
            case AMBIENT -> CombatState.AMBIENT;
            case COMBAT -> CombatState.LIGHT_COMBAT;
            case INTENSE -> CombatState.INTENSE_COMBAT;
            case BOSS -> CombatState.BOSS;
            case VICTORY -> CombatState.VICTORY;
            case DEFEAT -> CombatState.CRITICAL_DANGER;
            case MENU -> CombatState.MENU;
            case SCRIPTED -> CombatState.SCRIPTED;
            case EXPLORATION -> CombatState.EXPLORATION;
        };
    }

    /**
     * The single fade time is used for both fade-in and fade-out. The combat state follows from
     * the type via combatStateFor, and the weight is snapped to a MusicPriority by mapPriority.
     */
    private static MusicTrackDefinition build(
            ResourceLocation id,
            ResourceLocation sound,
            MusicTrackType type,
            int priorityWeight,
            int fadeTime,
            MusicTrackConditions conditions
    ) {
        return new MusicTrackDefinition(
                id,
                sound,
                type,
                combatStateFor(type),
                mapPriority(priorityWeight),
                200,
                fadeTime,
                fadeTime,
                true,
                conditions);
    }

    /**
     * An exact weight match wins; otherwise the closest weight is taken. On a tie, the level
     * declared first in MusicPriority is kept, because only a strictly smaller difference replaces
     * the current best.
     */
    private static MusicPriority mapPriority(int weight) {
        for (MusicPriority p : MusicPriority.values()) {
            if (p.weight() == weight) {
                return p;
            }
        }
        int best = 0;
        int bestDelta = Integer.MAX_VALUE;
        MusicPriority[] values = MusicPriority.values();
        for (int i = 0; i < values.length; i++) {
            int delta = Math.abs(values[i].weight() - weight);
            if (delta < bestDelta) {
                bestDelta = delta;
                best = i;
            }
        }
        return values[best];
    }

    private static List<ResourceLocation> parseEntityList(JsonArray array) {
        List<ResourceLocation> ids = new ArrayList<>();
        for (JsonElement element : array) {
            ids.add(parseEntityId(element.getAsString()));
        }
        return ids;
    }

    /**
     * A string tag goes through parseEntityId, so a leading # is dropped. An object must carry an
     * id, which is parsed as is, and any other shape throws.
     */
    private static ResourceLocation parseTagId(JsonElement tag) {
        if (tag.isJsonPrimitive()) {
            return parseEntityId(tag.getAsString());
        }
        if (tag.isJsonObject() && tag.getAsJsonObject().has("id")) {
            return ResourceLocation.parse(tag.getAsJsonObject().get("id").getAsString());
        }
        throw new IllegalArgumentException("Invalid mob_tag tag field");
    }

    /**
     * Strips one leading #, so #minecraft:raiders becomes minecraft:raiders; ids without it parse
     * unchanged.
     */
    private static ResourceLocation parseEntityId(String raw) {
        if (raw.startsWith("#")) {
            return ResourceLocation.parse(raw.substring(1));
        }
        return ResourceLocation.parse(raw);
    }

    /** Maps a sound id to the OGG file name inside the MBM JAR/pack. */
    public static String oggFileNameForSound(String sound) {
        // Drops the namespace and appends .ogg unless the path already ends with it in any case:
        // mobbattlemusic:boss/theme gives boss/theme.ogg, and song.OGG is returned unchanged.
        String path = sound.contains(":") ? sound.substring(sound.indexOf(':') + 1) : sound;
        if (path.toLowerCase(Locale.ROOT).endsWith(".ogg")) {
            return path;
        }
        return path + ".ogg";
    }

    public static boolean isMobBattleMusicNamespace(ResourceLocation sound) {
        return MBM_NAMESPACE.equals(sound.getNamespace());
    }
}
