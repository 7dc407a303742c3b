/*
 * Tests the combat rules directly, without a running client: intensity arithmetic, the order of
 * states, the resolver's delay before a new state, the registry's best match with conditions and
 * overrides, and fade stepping. The common config is loaded once into a temporary file so tests
 * can read and set its values. The snapshot helper fills most CombatSnapshot fields with fixed
 * values and takes the priority from the state, so each test varies only the counts, the critical
 * flag, the structure and the type set.
 */
package com.norrenor.battlemusiccrescendo.common.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrenor.battlemusiccrescendo.client.audio.AudioFadeController;
import com.norrenor.battlemusiccrescendo.client.music.PriorityResolver;
import com.norrenor.battlemusiccrescendo.common.config.CommonConfig;
import com.norrenor.battlemusiccrescendo.common.data.MusicTrackDefinition;
import com.norrenor.battlemusiccrescendo.common.data.MusicTrackRegistry;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules combat music rests on: scores, state order, re-resolution, track matching, fades. */
class CombatRulesTest {
    /**
     * Every helper snapshot is in this dimension, which also keys the dimension override below.
     */
    private static final ResourceLocation OVERWORLD = ResourceLocation.parse("minecraft:overworld");

    @BeforeAll
    static void loadConfig(@TempDir Path dir) {
        // The spec must be loaded before any test reads or sets a CommonConfig value.
        CommonConfig.SPEC.load(dir.resolve("battlemusiccrescendo-common.toml"));
    }

    /**
     * The flag after critical is passed as targeting > 0, the dimension is always the overworld,
     * and the remaining flags are false.
     */
    static CombatSnapshot snapshot(CombatState state, int hostiles, int targeting, boolean critical,
            ResourceLocation structure, Set<ResourceLocation> types) {
        return new CombatSnapshot(state, IntensityScorer.priorityForState(state), 0f, hostiles, targeting, false, false,
                false, false, critical, targeting > 0, OVERWORLD, null, structure, types, 0L, false);
    }

    static Optional<String> best(CombatSnapshot snapshot) {
        // The snapshot's own state is the state to match, and only the id's path is returned, so a
        // track reads as "crowd" rather than a full id.
        return MusicTrackRegistry.findBestMatch(snapshot, snapshot.state()).map(t -> t.id().getPath());
    }

    @Test
    void intensityAddsItsPartsAndCapsAtAHundred() {
        // Using the weights in the sync test's comment: 2 hostiles give 16, 1 targeting gives 12,
        // and closest at 24 of 48 blocks gives 10, which sums to 38.
        assertEquals(38f, IntensityScorer.compute(2, 1, 24.0, false, false, false, false, 1f), 1e-4);
        // Every other input is zero, false or out of range, so all 20 rest on the last argument,
        // 0.25.
        assertEquals(20f, IntensityScorer.compute(0, 0, Double.MAX_VALUE, false, false, false, false, 0.25f), 1e-4);
        // The parts sum to well over 100 and the result is capped.
        assertEquals(100f, IntensityScorer.compute(9, 9, 0.0, true, true, true, true, 0.1f), 1e-4);
    }

    @Test
    void stateOrderPutsPvpOverBossOverCriticalOverIntense() {
        // The builder is changed in place, so each later call on all keeps the earlier changes:
        // the check on critical health still has PvP and boss off.
        IntensityScorer.Builder all = new IntensityScorer.Builder().pvpActive(true).bossDetected(true)
                .criticalHealth(true).hostileCount(9);
        assertEquals(CombatState.PVP, IntensityScorer.resolveState(all));
        // With PvP music off, the pvp flag no longer wins and the boss flag does; it is set back
        // on before the next check.
        CommonConfig.PVP_MUSIC.set(false);
        assertEquals(CombatState.BOSS, IntensityScorer.resolveState(all));
        CommonConfig.PVP_MUSIC.set(true);
        assertEquals(CombatState.CRITICAL_DANGER, IntensityScorer.resolveState(all.pvpActive(false).bossDetected(false)));
        // With only hostileCount 9 left, the state is INTENSE_COMBAT.
        assertEquals(CombatState.INTENSE_COMBAT, IntensityScorer.resolveState(all.criticalHealth(false)));
        IntensityScorer.Builder one = new IntensityScorer.Builder().hostileCount(1);
        // One hostile with none targeting gives TENSION, and one targeting raises it to
        // LIGHT_COMBAT.
        assertEquals(CombatState.TENSION, IntensityScorer.resolveState(one));
        assertEquals(CombatState.LIGHT_COMBAT, IntensityScorer.resolveState(one.targetingPlayerCount(1)));
    }

    @Test
    void resolverWaitsTwentyTicksUnlessCombatStarts() {
        // The resolver keeps state between calls, so each scenario starts with a new one.
        PriorityResolver resolver = new PriorityResolver();
        // The second argument advances: at 5 the raised state is held back as EXPLORATION, and at
        // 20 it is taken.
        assertEquals(CombatState.EXPLORATION, resolver.resolve(snapshot(CombatState.INTENSE_COMBAT, 9, 0, false, null, Set.of()), 5).state());
        assertEquals(CombatState.INTENSE_COMBAT, resolver.resolve(snapshot(CombatState.INTENSE_COMBAT, 9, 0, false, null, Set.of()), 20).state());
        resolver = new PriorityResolver();
        // The state is worked out again from the snapshot's counts, so a TENSION snapshot with one
        // targeting becomes LIGHT_COMBAT at once.
        assertEquals(CombatState.LIGHT_COMBAT, resolver.resolve(snapshot(CombatState.TENSION, 1, 1, false, null, Set.of()), 5).state());
        assertEquals(CombatState.LIGHT_COMBAT, resolver.resolve(snapshot(CombatState.TENSION, 1, 1, true, null, Set.of()), 10).state());
        // Critical health turns into CRITICAL_DANGER only at 25, 20 after the change at 5; at 10
        // the previous state is held.
        assertEquals(CombatState.CRITICAL_DANGER, resolver.resolve(snapshot(CombatState.TENSION, 1, 1, true, null, Set.of()), 25).state());
    }

    @Test
    void bestMatchHonoursConditionsPriorityFloorAndOverrides() {
        ResourceLocation stronghold = ResourceLocation.parse("minecraft:stronghold");
        // Built-in tracks come first, then four user tracks are merged in under
        // battlemusiccrescendo ids.
        MusicTrackRegistry.loadBuiltInTracks();
        MusicTrackRegistry.mergeUserPackOverrides(Map.of(
                id("crowd"), track("crowd", "combat", ", \"conditions\": {\"min_enemy_count\": 3}"),
                id("nether"), track("nether", "combat", ", \"priority\": 35, \"conditions\": {\"dimensions\": [\"minecraft:the_nether\"]}"),
                id("quiet"), track("quiet", "combat", ", \"priority\": 20"),
                id("bones"), track("bones", "tension", ", \"conditions\": {\"entity_tags\": [\"minecraft:skeletons\"]}")));
        // With 2 hostiles, crowd's min_enemy_count of 3 fails, and neither quiet nor nether is
        // picked either.
        assertEquals(Optional.empty(), best(snapshot(CombatState.LIGHT_COMBAT, 2, 1, false, null, Set.of())));
        assertEquals(Optional.of("crowd"), best(snapshot(CombatState.LIGHT_COMBAT, 3, 1, false, null, Set.of())));
        ResourceLocation skeleton = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(EntityType.SKELETON);
        // The type set holds only the overworld id, so bones' skeleton tag does not match.
        assertEquals(Optional.empty(), best(snapshot(CombatState.TENSION, 1, 0, false, null, Set.of(OVERWORLD))));
        // The skeleton's entity type key is in minecraft:skeletons, so bones matches.
        assertEquals(Optional.of("bones"), best(snapshot(CombatState.TENSION, 1, 0, false, null, Set.of(skeleton))));

        // Overrides skip type, conditions and floor; structure comes before dimension, and an unknown
        // track stops the override search without reaching the next level.
        CommonConfig.STRUCTURE_TRACK_OVERRIDES.set(List.of("minecraft:stronghold=battlemusiccrescendo:quiet"));
        CommonConfig.DIMENSION_TRACK_OVERRIDES.set(List.of("minecraft:overworld=battlemusiccrescendo:nether"));
        // The structure override returns quiet, which regular matching did not pick.
        assertEquals(Optional.of("quiet"), best(snapshot(CombatState.LIGHT_COMBAT, 3, 1, false, stronghold, Set.of())));
        // Without a structure, the dimension override returns nether even though its own condition
        // names the_nether.
        assertEquals(Optional.of("nether"), best(snapshot(CombatState.LIGHT_COMBAT, 3, 1, false, null, Set.of())));
        CommonConfig.STRUCTURE_TRACK_OVERRIDES.set(List.of("minecraft:stronghold=battlemusiccrescendo:missing"));
        // The missing track ends the override search, and regular matching gives crowd, not the
        // dimension's nether.
        assertEquals(Optional.of("crowd"), best(snapshot(CombatState.LIGHT_COMBAT, 3, 1, false, stronghold, Set.of())));
    }

    @Test
    void fadeStepsReachTheTargetWhenTheCountRunsOut() {
        // The volume starts at 1, so a 4-tick fade to 0 drops by 0.25 each tick.
        AudioFadeController fade = new AudioFadeController();
        fade.setTargetVolume(0f);
        fade.beginCrossfade(4);
        float[] steps = new float[5];
        for (int i = 0; i < steps.length; i++) {
            fade.tick();
            steps[i] = fade.volumeMultiplier();
        }
        // The fifth tick stays at 0 once the steps are spent.
        assertEquals(List.of(0.75f, 0.5f, 0.25f, 0f, 0f), List.of(steps[0], steps[1], steps[2], steps[3], steps[4]));
        fade.setTargetVolume(2f);
        fade.tick();
        // Once the fade is over, a new target is reached in one tick, and the target of 2 comes
        // out as 1.
        assertEquals(1f, fade.volumeMultiplier());
    }

    private static ResourceLocation id(String name) {
        return ResourceLocation.fromNamespaceAndPath("battlemusiccrescendo", name);
    }

    private static MusicTrackDefinition track(String name, String type, String extra) {
        // The extra text goes inside the object after sound, so it must begin with a comma.
        return MusicTrackDefinition.parse(id(name), "{\"type\": \"" + type + "\", \"sound\": \"" + name + "\"" + extra + "}");
    }
}
