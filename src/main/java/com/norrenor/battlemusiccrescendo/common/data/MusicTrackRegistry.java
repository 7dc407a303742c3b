/*
 * Holds the mod's music track definitions in shared static state and picks one for a combat
 * situation or menu screen. reloadFrom empties the registry and refills it from the mod's JSON
 * resources, and mergeUserPackOverrides then adds definitions on top, so overrides must be merged
 * again after every reload. Both end by rebuilding a list ordered by priority weight, which all,
 * findMenuTrack and findBestMatch read. findBestMatch first tries the config overrides for
 * structure, biome and dimension, then scans for tracks whose state or type fits and whose
 * conditions all hold.
 */
package com.norrenor.battlemusiccrescendo.common.data;

import com.google.gson.JsonParseException;
import com.norrenor.battlemusiccrescendo.BattleMusicCrescendo;
import com.norrenor.battlemusiccrescendo.common.combat.CombatSnapshot;
import com.norrenor.battlemusiccrescendo.common.combat.CombatState;
import com.norrenor.battlemusiccrescendo.common.combat.MusicPriority;
import com.norrenor.battlemusiccrescendo.common.config.ConfigTrackOverrides;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;

/**
 * Central registry of all music tracks. Tracks are loaded from JSON resources and merged
 * with optional user pack overrides.
 */
public final class MusicTrackRegistry {
    /**
     * Keyed by track id; a later put for the same id replaces the earlier definition, which is how
     * overriding works.
     */
    private static final Map<ResourceLocation, MusicTrackDefinition> TRACKS = new HashMap<>();
    /**
     * The values of TRACKS ordered by descending priority weight; only rebuildSortedList fills it.
     */
    private static final List<MusicTrackDefinition> SORTED = new ArrayList<>();

    private MusicTrackRegistry() {}

    /**
     * Empties both collections without loading anything.
     */
    public static void loadBuiltInTracks() {
        TRACKS.clear();
        SORTED.clear();
        BattleMusicCrescendo.LOGGER.info("Built-in music track registry initialized ({} default entries)", TRACKS.size());
    }

    public static void reloadFrom(ResourceManager resourceManager) {
        TRACKS.clear();
        SORTED.clear();

        // Only .json files under music_tracks in the mod's own namespace are read.
        Map<ResourceLocation, Resource> found = resourceManager.listResources(
            "music_tracks",
            id -> id.getNamespace().equals(BattleMusicCrescendo.MODID) && id.getPath().endsWith(".json"));

        List<Map.Entry<ResourceLocation, Resource>> entries = new ArrayList<>(found.entrySet());
        // Sorting by full file id fixes the load order: if two files define the same track id, the
        // file whose id sorts later wins, e.g. b.json replaces a.json.
        entries.sort(Comparator.comparing(e -> e.getKey().toString()));

        for (Map.Entry<ResourceLocation, Resource> entry : entries) {
            ResourceLocation fileId = entry.getKey();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(entry.getValue().open(), StandardCharsets.UTF_8))) {
                StringBuilder json = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    json.append(line).append('\n');
                }
                MusicTrackDefinition def = MusicTrackDefinition.parse(fileId, json.toString());
                // The key is the parsed def.id(), which can repeat across files; the repeat is
                // logged and the later file wins.
                if (TRACKS.containsKey(def.id())) {
                    BattleMusicCrescendo.LOGGER.info(
                        "Overriding music track {} with {}", def.id(), fileId);
                }
                TRACKS.put(def.id(), def);
                def.logLoaded();
            } catch (IOException | JsonParseException | IllegalArgumentException | IllegalStateException ex) {
                BattleMusicCrescendo.LOGGER.error(
                    "Failed to load music track {} — ignoring file", fileId, ex);
            }
        }

        rebuildSortedList();
    }

    /**
     * Entries are stored under their map key, replacing any loaded track with that key. Must run
     * after reloadFrom, which clears earlier merges.
     */
    public static void mergeUserPackOverrides(Map<ResourceLocation, MusicTrackDefinition> overrides) {
        for (Map.Entry<ResourceLocation, MusicTrackDefinition> entry : overrides.entrySet()) {
            if (TRACKS.containsKey(entry.getKey())) {
                BattleMusicCrescendo.LOGGER.info("User music pack overrides track {}", entry.getKey());
            }
            TRACKS.put(entry.getKey(), entry.getValue());
        }
        rebuildSortedList();
    }

    private static void rebuildSortedList() {
        SORTED.clear();
        SORTED.addAll(TRACKS.values());
        // List.sort is stable, so tracks of equal weight keep HashMap iteration order, which is
        // not defined; ties have no fixed ranking.
        SORTED.sort(Comparator.comparingInt((MusicTrackDefinition t) -> t.priority().weight()).reversed());
        BattleMusicCrescendo.LOGGER.info("Loaded {} music track(s)", TRACKS.size());
    }

    public static List<MusicTrackDefinition> all() {
        // A read-only view, not a copy, so it reflects later rebuilds.
        return Collections.unmodifiableList(SORTED);
    }

    public static Optional<MusicTrackDefinition> get(ResourceLocation id) {
        return Optional.ofNullable(TRACKS.get(id));
    }

    /**
     * Because SORTED is already descending and only a strictly greater score replaces best, the
     * result is the first MENU track in SORTED order that accepts the screen; empty if none do.
     */
    public static Optional<MusicTrackDefinition> findMenuTrack(String screenId) {
        MusicTrackDefinition best = null;
        int bestScore = Integer.MIN_VALUE;
        for (MusicTrackDefinition track : SORTED) {
            if (track.type() != MusicTrackType.MENU || !track.conditions().matchesScreen(screenId)) {
                continue;
            }
            int score = track.priority().weight();
            if (score > bestScore) {
                best = track;
                bestScore = score;
            }
        }
        return Optional.ofNullable(best);
    }

    public static Optional<MusicTrackDefinition> findBestMatch(CombatSnapshot snapshot, CombatState desiredState) {
        MusicPriority desiredPriority = priorityForState(desiredState);

        // A present override is returned even when a higher-weight track would match the snapshot.
        Optional<MusicTrackDefinition> override = configOverride(snapshot, desiredState);
        if (override.isPresent()) {
            return override;
        }

        MusicTrackDefinition best = null;
        int bestScore = Integer.MIN_VALUE;
        for (MusicTrackDefinition track : SORTED) {
            // Parsed as (state differs and type differs) or conditions fail: desired BOSS accepts
            // a track whose combatState is BOSS or whose type is BOSS, and it must still pass
            // matchesConditions.
            if (track.combatState() != desiredState && track.type() != mapStateToType(desiredState)
                    || !matchesConditions(track, snapshot)) {
                continue;
            }
            int score = track.priority().weight();
            // Only tracks at least as important as the desired state qualify
            if (track.priority().weight() >= desiredPriority.weight() && score > bestScore) {
                best = track;
                bestScore = score;
            }
        }
        return Optional.ofNullable(best);
    }

    /**
     * Tries structure, then biome (only for AMBIENT), then dimension, keyed by each snapshot
     * value's string form, and returns at the first configured entry. If that entry names an
     * unloaded track the result is empty, later layers are not tried, and findBestMatch falls back
     * to scanning.
     */
    private static Optional<MusicTrackDefinition> configOverride(CombatSnapshot snapshot, CombatState state) {
        if (snapshot.structure() != null) {
            String structureOverride = ConfigTrackOverrides.structureOverrides()
                .get(snapshot.structure().toString());
            if (structureOverride != null) {
                return get(ResourceLocation.parse(structureOverride));
            }
        }
        if (state == CombatState.AMBIENT && snapshot.biome() != null) {
            String override = ConfigTrackOverrides.biomeOverrides().get(snapshot.biome().toString());
            if (override != null) {
                return get(ResourceLocation.parse(override));
            }
        }
        if (snapshot.dimension() != null) {
            String override = ConfigTrackOverrides.dimensionOverrides().get(
                snapshot.dimension().toString());
            if (override != null) {
                return get(ResourceLocation.parse(override));
            }
        }
        return Optional.empty();
    }

    /**
     * All checks must pass. The boss, pvp and criticalHealth flags add a requirement only when
     * true; false does not demand absence.
     */
    private static boolean matchesConditions(MusicTrackDefinition track, CombatSnapshot snapshot) {
        MusicTrackConditions c = track.conditions();

        if (!c.matchesDimension(snapshot.dimension())) {
            return false;
        }
        if (!c.matchesBiome(Optional.ofNullable(snapshot.biome()))) {
            return false;
        }
        if (!c.matchesStructure(Optional.ofNullable(snapshot.structure()))) {
            return false;
        }
        if (!c.entityTags().isEmpty() && !matchesEntityTags(c, snapshot)) {
            return false;
        }
        // A lower bound: with minEnemyCount 3, two hostiles fail and three pass.
        if (snapshot.hostileCount() < c.minEnemyCount()) {
            return false;
        }
        if (c.boss() && !snapshot.bossDetected()) {
            return false;
        }
        if (c.pvp() && !snapshot.pvpActive()) {
            return false;
        }
        if (c.criticalHealth() && !snapshot.criticalHealth()) {
            return false;
        }
        return true;
    }

    /**
     * True if any nearby entity type belongs to any listed tag; the tags are alternatives.
     */
    private static boolean matchesEntityTags(MusicTrackConditions conditions, CombatSnapshot snapshot) {
        for (ResourceLocation tagId : conditions.entityTags()) {
            TagKey<EntityType<?>> tagKey = TagKey.create(Registries.ENTITY_TYPE, tagId);
            for (ResourceLocation entityId : snapshot.nearbyEntityTypes()) {
                EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(entityId);
                if (type != null && BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(type).is(tagKey)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A switch expression over an enum with no default, so a new CombatState constant will not
     * compile until a case is added. CRITICAL_DANGER maps to DEFEAT and LIGHT_COMBAT to COMBAT.
     */
    private static MusicTrackType mapStateToType(CombatState state) {
        return switch (state) {
            case EXPLORATION -> MusicTrackType.EXPLORATION;
            case TENSION -> MusicTrackType.TENSION;
            case LIGHT_COMBAT -> MusicTrackType.COMBAT;
            case INTENSE_COMBAT -> MusicTrackType.INTENSE;
            case BOSS -> MusicTrackType.BOSS;
            case PVP -> MusicTrackType.PVP;
            case VICTORY -> MusicTrackType.VICTORY;
            case CRITICAL_DANGER -> MusicTrackType.DEFEAT;
            case AMBIENT -> MusicTrackType.AMBIENT;
            case MENU -> MusicTrackType.MENU;
            case SCRIPTED -> MusicTrackType.SCRIPTED;
        };
    }

    /**
     * Gives the minimum weight a scanned track needs in findBestMatch; EXPLORATION uses VANILLA.
     */
    private static MusicPriority priorityForState(CombatState state) {
        return switch (state) {
            case MENU -> MusicPriority.MENU;
            case SCRIPTED -> MusicPriority.SCRIPTED;
            case BOSS -> MusicPriority.BOSS;
            case CRITICAL_DANGER -> MusicPriority.CRITICAL_DANGER;
            case PVP -> MusicPriority.PVP;
            case INTENSE_COMBAT -> MusicPriority.INTENSE_COMBAT;
            case LIGHT_COMBAT -> MusicPriority.LIGHT_COMBAT;
            case AMBIENT -> MusicPriority.AMBIENT;
            case TENSION -> MusicPriority.TENSION;
            case VICTORY -> MusicPriority.VICTORY;
            case EXPLORATION -> MusicPriority.VANILLA;
        };
    }
}
