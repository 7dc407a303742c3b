package com.norrenor.battlemusiccrescendo.client.music;

import static com.norrenor.battlemusiccrescendo.TestHost.playing;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrenor.battlemusiccrescendo.TestHost;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.EntityType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J2: hostile mobs near the player play the matching track; calm fades it out. */
class CombatMusicTest {
    @TempDir
    Path gameDir;

    @Test
    void hostileMobsPlayTheirTrackAndCalmFadesItOut() {
        TestHost.World world = TestHost.startInWorld(gameDir, true, "tension:tension", "combat:combat", "intense:intense");
        Minecraft minecraft = Minecraft.getInstance();
        TestHost.ticks(minecraft, 120);
        assertTrue(minecraft.getMusicManager().isPlaying());
        for (int i = 0; i < 5; i++) {
            world.spawn(EntityType.ZOMBIE, 3 + i, 3);
        }
        TestHost.ticks(minecraft, 20);
        assertEquals("music.intense", playing());
        assertEquals(0.5f, minecraft.getSoundManager().getPlaying().getFirst().getVolume(), 1e-4);
        assertFalse(minecraft.getMusicManager().isPlaying());

        world.clearMobs();
        world.spawn(EntityType.ZOMBIE, 4, 4, true);
        TestHost.ticks(minecraft, 20);
        assertEquals("music.combat", playing());

        world.clearMobs();
        TestHost.ticks(minecraft, 20 + 10 + 1);
        assertNull(playing());
        assertFalse(MusicDirector.get().musicPlayer().isPlaying());
    }
}
