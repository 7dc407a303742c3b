/*
 * Takes one world through the combat music's special cases in order: a boss, low player health,
 * the global switch, the dimension and entity blacklists, and then the biome and dimension track
 * overrides. Config values set in one step stay set for the steps after it, so the order matters.
 * Each step undoes whatever would block the next, except the entity blacklist, which stays on so
 * the zombie does not count during the override steps.
 */
package com.norrenor.battlemusiccrescendo.client.music;

import static com.norrenor.battlemusiccrescendo.TestHost.playing;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.norrenor.battlemusiccrescendo.TestHost;
import com.norrenor.battlemusiccrescendo.common.config.CommonConfig;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Combat music's other states and switches: boss, low health, enabled, blacklists, config overrides. */
class CombatMusicBranchesTest {
    @TempDir
    Path gameDir;

    @Test
    void bossLowHealthSwitchesAndOverridesPickTheirTracks() {
        // Only the boss track carries a boss condition; the other tracks are chosen by their type
        // alone.
        TestHost.World world = TestHost.startInWorld(gameDir, true,
                "boss:boss:\"conditions\": {\"boss\": true}", "danger:defeat", "tension:tension", "combat:combat");
        Minecraft minecraft = Minecraft.getInstance();
        world.spawn(EntityType.WITHER, 10, 0);
        TestHost.ticks(minecraft, 20);
        assertEquals("music.boss", playing());

        world.clearMobs();
        // Four health points picks the defeat-type track; health is then restored so that later
        // steps are not in danger.
        world.player().setHealth(4f);
        TestHost.ticks(minecraft, 20);
        assertEquals("music.danger", playing());
        world.player().setHealth(20f);

        world.spawn(EntityType.ZOMBIE, 4, 4, true);
        CommonConfig.ENABLED.set(false);
        // Twenty ticks, plus the ten-tick fade-out that startInWorld sets, plus one more tick.
        TestHost.ticks(minecraft, 20 + 10 + 1);
        assertNull(playing());
        CommonConfig.ENABLED.set(true);
        // With the overworld blacklisted, the targeting zombie no longer brings music.
        CommonConfig.BLACKLIST_DIMENSIONS.set(List.of("minecraft:overworld"));
        TestHost.ticks(minecraft, 20);
        assertNull(playing());
        CommonConfig.BLACKLIST_DIMENSIONS.set(List.of());
        // The zombie still targets the player, but a blacklisted type is not counted.
        CommonConfig.ENTITY_BLACKLIST.set(List.of("minecraft:zombie"));
        TestHost.ticks(minecraft, 20);
        assertNull(playing());

        // Calm in a forest: the biome override picks a track of another type.
        world.level().setBiome(ResourceLocation.parse("minecraft:forest"));
        CommonConfig.BIOME_TRACK_OVERRIDES.set(List.of("minecraft:forest=battlemusiccrescendo:tension"));
        TestHost.ticks(minecraft, 40);
        assertEquals("music.tension", playing());
        // With both overrides set, the dimension override wins after a single tick.
        CommonConfig.DIMENSION_TRACK_OVERRIDES.set(List.of("minecraft:overworld=battlemusiccrescendo:combat"));
        TestHost.ticks(minecraft, 1);
        assertEquals("music.combat", playing());
    }
}
