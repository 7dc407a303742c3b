package com.norrenor.battlemusiccrescendo.client.music;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrenor.battlemusiccrescendo.TestHost;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J11: test music plays combat_intense, or says there is no track or no sound for it. */
class TestMusicTest {
    @TempDir
    Path gameDir;

    @Test
    void testMusicSaysNoTrackThenMissingSoundThenPlays() {
        TestHost.World world = TestHost.startInWorld(gameDir, false);
        Minecraft minecraft = Minecraft.getInstance();
        BattleMusicTestPlayer.playTest(minecraft);
        assertEquals(Component.translatable("battlemusiccrescendo.test.no_track"), world.player().shownMessages.getLast());

        Path pack = gameDir.resolve("battlemusiccrescendo_musicpacks/Battle");
        TestHost.track(pack, "combat_intense", "intense", "", false);
        BattleMusicTestPlayer.playTest(minecraft);
        assertEquals(Component.translatable("battlemusiccrescendo.test.missing_sound", "battlemusiccrescendo:music.combat_intense"),
                world.player().shownMessages.getLast());

        TestHost.write(pack.resolve("assets/battlemusiccrescendo/sounds/music/combat_intense.ogg"), "OggS");
        minecraft.reloadResourcePacks();
        BattleMusicTestPlayer.playTest(minecraft);
        assertEquals("Playing test track battlemusiccrescendo:combat_intense (battlemusiccrescendo:music.combat_intense)",
                world.player().shownMessages.getLast().getString());
        assertEquals("music.combat_intense", TestHost.playing());
    }
}
