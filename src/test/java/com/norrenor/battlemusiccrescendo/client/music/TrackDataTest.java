/*
 * Builds two music packs in a temporary game directory, writes track JSON in both the
 * battlemusiccrescendo and the mobbattlemusic folder layouts, selects only one pack and starts the
 * client through the test host. It then reads the track registry and compares it with one expected
 * map. Valid, malformed, empty and incomplete files are mixed in one pack, so the single assertion
 * covers loading, skipping and default filling together. Each track is turned into a
 * "type/priority/sound" string, so one map equality checks all three fields.
 */
package com.norrenor.battlemusiccrescendo.client.music;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrenor.battlemusiccrescendo.TestHost;
import com.norrenor.battlemusiccrescendo.common.data.MusicTrackRegistry;

import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Track JSON from the selected music packs, both layouts, through the real start. */
class TrackDataTest {
    /**
     * JUnit gives each test a fresh directory, so pack files and the selection file from other
     * tests never reach this client start.
     */
    @TempDir
    Path gameDir;

    @Test
    void selectedPackTracksLoadAndBadFilesAreSkipped() {
        Path pack = TestHost.musicPack(gameDir, "Battle");
        TestHost.write(pack.resolve("assets/battlemusiccrescendo/music_tracks/boss_theme.json"),
                "{\"id\": \"battlemusiccrescendo:boss_theme\", \"type\": \"boss\", \"ogg_file\": \"boss_theme.ogg\"}");
        // Truncated JSON, an empty file and a track with neither sound nor ogg_file are all
        // missing from the expected map, so the start must skip them rather than fail.
        TestHost.write(pack.resolve("assets/battlemusiccrescendo/music_tracks/broken.json"), "{ \"type\": ");
        TestHost.write(pack.resolve("assets/battlemusiccrescendo/music_tracks/empty.json"), "");
        TestHost.write(pack.resolve("assets/battlemusiccrescendo/music_tracks/no_sound.json"),
                "{\"id\": \"battlemusiccrescendo:no_sound\", \"type\": \"combat\"}");
        // The written priority 44 comes out as INTENSE_COMBAT in the expected map, while the type
        // stays TENSION.
        TestHost.write(pack.resolve("assets/mobbattlemusic/music_tracks/far.json"),
                "{\"id\": \"battlemusiccrescendo:far\", \"type\": \"tension\", \"sound\": \"far\", \"priority\": 44}");
        // This file has no id, and the expected id is built from the folder and file name;
        // mob_specific ends up as COMBAT with LIGHT_COMBAT priority.
        TestHost.write(pack.resolve("assets/mobbattlemusic/music_tracks/aggro_zombie.json"),
                "{\"type\": \"mob_specific\", \"mob\": \"minecraft:zombie\", \"sound\": \"mobbattlemusic:aggro_zombie\"}");
        // This pack is left out of the selection below, so its track must not be in the registry.
        Path other = TestHost.musicPack(gameDir, "Other");
        TestHost.write(other.resolve("assets/battlemusiccrescendo/music_tracks/other.json"),
                "{\"id\": \"battlemusiccrescendo:other\", \"type\": \"combat\", \"sound\": \"other\"}");
        TestHost.write(gameDir.resolve("battlemusiccrescendo_selected_musicpacks.json"), "{\"selected\": [\"file/Battle\"]}");

        TestHost.startClient(gameDir);

        // Collectors.toMap throws on a duplicate key, so two loaded tracks with the same id fail
        // here instead of one hiding the other.
        Map<String, String> tracks = MusicTrackRegistry.all().stream().collect(Collectors.toMap(
                t -> t.id().toString(), t -> t.type() + "/" + t.priority() + "/" + t.sound()));
        // For boss_theme the sound comes from ogg_file with ".ogg" removed, in the
        // battlemusiccrescendo namespace.
        assertEquals(Map.of(
                "battlemusiccrescendo:boss_theme", "BOSS/BOSS/battlemusiccrescendo:boss_theme",
                "battlemusiccrescendo:far", "TENSION/INTENSE_COMBAT/battlemusiccrescendo:far",
                "battlemusiccrescendo:mbm/user_music_tracks_aggro_zombie", "COMBAT/LIGHT_COMBAT/mobbattlemusic:aggro_zombie"),
                tracks);
    }
}
