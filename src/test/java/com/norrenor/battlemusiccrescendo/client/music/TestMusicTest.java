/*
 * Checks how the config screen's test music button picks a track as the pack changes between
 * presses. With no combat_intense it skips a_calm, first by priority but without a clip, and plays
 * b_fight. Once combat_intense exists it is chosen even without a clip and a missing-sound message
 * is shown. With every track JSON deleted it reports that there is no track. Each result is read
 * from the player's last chat message.
 */
package com.norrenor.battlemusiccrescendo.client.music;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrenor.battlemusiccrescendo.TestHost;
import com.norrenor.battlemusiccrescendo.client.configscreen.BattleMusicConfigScreen;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Test music from the config screen's button: the first track with a clip, missing sound, no track. */
class TestMusicTest {
    @TempDir
    Path gameDir;

    @Test
    void testMusicFallsBackToATrackWithAClipThenSaysMissingSoundThenNoTrack() throws Exception {
        Path pack = TestHost.musicPack(gameDir, "Battle");
        // b_fight gets its clip here; startInWorld is then called with false, so a_calm gets none.
        TestHost.track(pack, "b_fight", "combat", "", true);
        // startInWorld writes into the same Battle folder, so b_fight stays in the pack.
        TestHost.World world = TestHost.startInWorld(gameDir, false, "a_calm:combat:\"priority\": 50");
        Minecraft minecraft = Minecraft.getInstance();
        // The screen is opened directly, with a null parent, instead of through the mod list.
        minecraft.setScreen(new BattleMusicConfigScreen(null));
        Button testMusic = TestHost.button(minecraft.screen, Component.translatable("battlemusiccrescendo.config.test_music"));

        // No combat_intense: the first track with a clip plays; a_calm, first by priority, has none.
        testMusic.onPress();
        assertEquals("Playing test track battlemusiccrescendo:b_fight (battlemusiccrescendo:music.b_fight)",
                world.player().shownMessages.getLast().getString());
        assertEquals("music.b_fight", TestHost.playing());

        // combat_intense is taken as it is, even without a clip.
        TestHost.track(pack, "combat_intense", "intense", "", false);
        // No tick or reload runs between writing the track and this press, yet the press picks
        // combat_intense.
        testMusic.onPress();
        assertEquals(Component.translatable("battlemusiccrescendo.test.missing_sound", "battlemusiccrescendo:music.combat_intense"),
                world.player().shownMessages.getLast());

        // Only the three track JSONs are deleted and the clips stay, yet the next press finds no
        // track.
        for (String name : List.of("a_calm", "b_fight", "combat_intense")) {
            Files.delete(pack.resolve("assets/battlemusiccrescendo/music_tracks/" + name + ".json"));
        }
        testMusic.onPress();
        assertEquals(Component.translatable("battlemusiccrescendo.test.no_track"), world.player().shownMessages.getLast());
    }
}
