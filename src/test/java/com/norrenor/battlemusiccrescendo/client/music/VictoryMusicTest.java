/*
 * Starts a world with a combat track and a victory track declared with loop false, then drives the
 * client tick by tick and checks what the sound manager reports as playing. The expected order is
 * combat while a zombie is present, the victory track once the mobs are cleared, and nothing once
 * that clip is stopped. A second fight that ends soon after the first must not bring the victory
 * track back.
 */
package com.norrenor.battlemusiccrescendo.client.music;

import static com.norrenor.battlemusiccrescendo.TestHost.playing;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.norrenor.battlemusiccrescendo.TestHost;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.EntityType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The victory sting when combat ends, once within the cooldown. */
class VictoryMusicTest {
    @TempDir
    Path gameDir;

    @Test
    void victoryStingPlaysOnceWhenCombatEnds() {
        // The true argument and the two track strings are passed to the test host as given; the
        // second string adds "loop": false to the victory track.
        TestHost.World world = TestHost.startInWorld(gameDir, true, "combat:combat", "victory:victory:\"loop\": false");
        Minecraft minecraft = Minecraft.getInstance();
        world.spawn(EntityType.ZOMBIE, 4, 4, true);
        TestHost.ticks(minecraft, 5);
        assertEquals("music.combat", playing());
        world.clearMobs();
        // Twenty ticks after the mobs are removed the victory track has replaced combat, and it is
        // still playing forty ticks later.
        TestHost.ticks(minecraft, 20);
        assertEquals("music.victory", playing());
        TestHost.ticks(minecraft, 40);
        assertEquals("music.victory", playing());
        // The first playing sound is the victory clip, and its volume must read 0.5 within 1e-4.
        assertEquals(0.5f, minecraft.getSoundManager().getPlaying().getFirst().getVolume(), 1e-4);
        // The clip ends.
        minecraft.getSoundManager().stop(minecraft.getSoundManager().getPlaying().getFirst());
        // One tick lets the music player notice that its sound is gone.
        TestHost.ticks(minecraft, 1);
        assertFalse(MusicDirector.get().musicPlayer().isPlaying());

        world.spawn(EntityType.ZOMBIE, 4, 4, true);
        TestHost.ticks(minecraft, 5);
        world.clearMobs();
        TestHost.ticks(minecraft, 40);
        // Forty ticks after this second combat end, nothing is playing.
        assertNull(playing());
    }
}
