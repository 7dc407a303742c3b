/*
 * Plays through one world in stages: vanilla music first, then five zombies bringing the intense
 * track at the configured battle volume, then one targeting zombie bringing the combat track, and
 * finally calm fading it out. The fade is sampled once per tick while a sound plays, capped at
 * forty samples so a sound that never stops cannot loop forever.
 */
package com.norrenor.battlemusiccrescendo.client.music;

import static com.norrenor.battlemusiccrescendo.TestHost.playing;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrenor.battlemusiccrescendo.TestHost;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.EntityType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Hostile mobs near the player play the matching track; calm fades it out. */
class CombatMusicTest {
    @TempDir
    Path gameDir;

    @Test
    void hostileMobsPlayTheirTrackAndCalmFadesItOut() {
        TestHost.World world = TestHost.startInWorld(gameDir, true, "tension:tension", "combat:combat", "intense:intense");
        Minecraft minecraft = Minecraft.getInstance();
        // After 120 ticks the vanilla music manager is playing, so the later check shows that
        // battle music stops it.
        TestHost.ticks(minecraft, 120);
        assertTrue(minecraft.getMusicManager().isPlaying());
        for (int i = 0; i < 5; i++) {
            world.spawn(EntityType.ZOMBIE, 3 + i, 3);
        }
        TestHost.ticks(minecraft, 20);
        assertEquals("music.intense", playing());
        // 0.5 is the battle volume that startInWorld sets.
        assertEquals(0.5f, minecraft.getSoundManager().getPlaying().getFirst().getVolume(), 1e-4);
        assertFalse(minecraft.getMusicManager().isPlaying());

        world.clearMobs();
        world.spawn(EntityType.ZOMBIE, 4, 4, true);
        TestHost.ticks(minecraft, 20);
        assertEquals("music.combat", playing());

        // Calm again: the volume falls step by step towards 0 and the sound stops within the 10-tick fade-out.
        world.clearMobs();
        List<Float> volumes = new ArrayList<>();
        while (playing() != null && volumes.size() < 40) {
            volumes.add(minecraft.getSoundManager().getPlaying().getFirst().getVolume());
            TestHost.ticks(minecraft, 1);
        }
        assertNull(playing());
        // Only samples below the full 0.5 count as fading: fewer than ten of them, the last under
        // 0.125, and none at zero before the sound stops.
        List<Float> fading = volumes.stream().filter(v -> v < 0.5f - 1e-4).toList();
        assertTrue(fading.size() < 10 && fading.getLast() < 0.125f && fading.stream().allMatch(v -> v > 0f), fading.toString());
        // The director's player must agree with the sound manager that nothing is playing.
        assertFalse(MusicDirector.get().musicPlayer().isPlaying());
    }
}
