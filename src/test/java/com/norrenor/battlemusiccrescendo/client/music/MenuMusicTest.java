/*
 * Starts the client on the title screen with a menu track limited to that screen. It checks that
 * the track plays, stops when menuTestMusic is turned off, starts again when it is turned back on,
 * and stops when a world is joined. Each eleven-tick wait covers the ten-tick fade-out plus one
 * tick.
 */
package com.norrenor.battlemusiccrescendo.client.music;

import static com.norrenor.battlemusiccrescendo.TestHost.playing;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.norrenor.battlemusiccrescendo.TestHost;
import com.norrenor.battlemusiccrescendo.client.config.ClientConfig;
import com.norrenor.battlemusiccrescendo.common.combat.CombatState;
import com.norrenor.battlemusiccrescendo.common.config.CommonConfig;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The MENU track for the title screen while menuTestMusic is on. */
class MenuMusicTest {
    @TempDir
    Path gameDir;

    @Test
    void titleScreenPlaysTheMenuTrackUntilTurnedOffOrAWorldIsJoined() {
        Path pack = TestHost.musicPack(gameDir, "Menu");
        // track adds the sounds.json entry and the clip; its track JSON is replaced just below.
        TestHost.track(pack, "menu_title", "menu", "", true);
        // The track asks for the other spelling of the registered music.menu_title, which sounds.json defines.
        TestHost.write(pack.resolve("assets/battlemusiccrescendo/music_tracks/menu_title.json"),
                "{\"id\": \"battlemusiccrescendo:menu_title\", \"type\": \"menu\", \"sound\": \"battlemusiccrescendo:menu_title\", "
                        + "\"fade_out_ticks\": 10, \"conditions\": {\"screen\": \"title\"}}");
        Minecraft minecraft = TestHost.startClient(gameDir);
        // The fade-out is set after startup, and the eleven-tick waits below depend on it.
        CommonConfig.FADE_OUT_TICKS.set(10);
        TestHost.ticks(minecraft, 2);
        assertEquals("music.menu_title", playing());
        // The director reports MENU while the title screen is shown.
        assertEquals(CombatState.MENU, MusicDirector.get().lastCombatState());

        ClientConfig.MENU_TEST_MUSIC.set(false);
        TestHost.ticks(minecraft, 11);
        assertNull(playing());

        ClientConfig.MENU_TEST_MUSIC.set(true);
        // Turned back on, the track starts on the very next tick.
        TestHost.ticks(minecraft, 1);
        assertEquals("music.menu_title", playing());
        minecraft.joinWorld(ResourceLocation.parse("minecraft:plains"));
        TestHost.ticks(minecraft, 11);
        assertNull(playing());
        // In a world with no mobs the state falls back to EXPLORATION.
        assertEquals(CombatState.EXPLORATION, MusicDirector.get().lastCombatState());
    }
}
