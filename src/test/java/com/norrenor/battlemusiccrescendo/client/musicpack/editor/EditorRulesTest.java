/*
 * Works on a bare pack folder without starting the client. The first test checks that
 * MusicPackSoundsJsonWriter.rebuild writes one sounds.json per namespace from the track files and
 * the .ogg files present. The second checks that conditions survive the editor's text fields and a
 * JSON round trip in both directions. JSON is compared as parsed trees, so key order and spacing
 * do not matter.
 */
package com.norrenor.battlemusiccrescendo.client.musicpack.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonParser;
import com.norrenor.battlemusiccrescendo.TestHost;
import com.norrenor.battlemusiccrescendo.client.musicpack.MusicPackSoundsJsonWriter;
import com.norrenor.battlemusiccrescendo.common.data.MusicTrackConditions;
import com.norrenor.battlemusiccrescendo.common.data.MusicTrackConditionsJson;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the editor's Save rests on: sounds.json for both conventions, and the conditions JSON. */
class EditorRulesTest {
    /**
     * The temporary directory itself is the pack root, with assets directly under it.
     */
    @TempDir
    Path pack;

    @Test
    void soundsJsonIsRebuiltForBothConventions() throws Exception {
        TestHost.write(pack.resolve("assets/battlemusiccrescendo/music_tracks/calm.json"),
                "{\"type\": \"exploration\", \"sound\": \"battlemusiccrescendo:calm\"}");
        // A mobbattlemusic-format file among the battlemusiccrescendo tracks stays out of their sounds.json.
        TestHost.write(pack.resolve("assets/battlemusiccrescendo/music_tracks/stray.json"),
                "{\"type\": \"mob_specific\", \"mob\": \"minecraft:husk\", \"sound\": \"mobbattlemusic:stray\"}");
        // A sound outside mobbattlemusic moves there, and uses this pack's own .ogg when only that exists.
        TestHost.write(pack.resolve("assets/mobbattlemusic/music_tracks/duel.json"),
                "{\"type\": \"player_specific\", \"sound\": \"battlemusiccrescendo:duel\"}");
        // The content is just the text "OggS"; only the file's presence matters to the rebuild.
        TestHost.write(pack.resolve("assets/battlemusiccrescendo/sounds/music/duel.ogg"), "OggS");

        MusicPackSoundsJsonWriter.rebuild(pack);

        // Only calm appears: the key is the sound's path, the name gains the "music/" folder, and
        // the stray mob_specific file is left out.
        assertEquals(JsonParser.parseString("{\"calm\": " + sound("battlemusiccrescendo:music/calm") + "}"),
                JsonParser.parseString(Files.readString(pack.resolve("assets/battlemusiccrescendo/sounds.json"))));
        // The duel key lands in mobbattlemusic's sounds.json, while its name points into
        // battlemusiccrescendo's sounds/music folder, where the .ogg was written.
        assertEquals(JsonParser.parseString("{\"duel\": " + sound("battlemusiccrescendo:music/duel") + "}"),
                JsonParser.parseString(Files.readString(pack.resolve("assets/mobbattlemusic/sounds.json"))));
    }

    @Test
    void conditionsFromEditorFieldsAndJsonRoundTrip() {
        // Spaces around entries are trimmed and "junk", which has no namespace, is dropped; empty
        // fields give empty lists, and the non-numeric "x" gives a count of 0.
        MusicTrackConditions fromFields = MusicTrackConditionsJson.fromEditorFields("minecraft:overworld",
                " minecraft:forest, junk ,minecraft:taiga", "", "", "minecraft:skeletons", "x", true, false, true);
        assertEquals(new MusicTrackConditions(List.of(id("minecraft:overworld")),
                List.of(id("minecraft:forest"), id("minecraft:taiga")), List.of(), List.of(),
                List.of(id("minecraft:skeletons")), 0, true, false, true, ""), fromFields);

        // The JSON holds only five keys; toJson must give back exactly these, so fields left at
        // their defaults are not written.
        String json = "{\"structures\": [\"minecraft:stronghold\"], \"entities\": [\"minecraft:zombie\"],"
                + " \"min_enemy_count\": 2, \"pvp\": true, \"screen\": \"title\"}";
        MusicTrackConditions read = MusicTrackConditions.fromJson(JsonParser.parseString(json).getAsJsonObject());
        assertEquals(JsonParser.parseString(json), MusicTrackConditionsJson.toJson(read));
        // The reverse direction: conditions built from fields, written out and read back, must be
        // equal.
        assertEquals(fromFields, MusicTrackConditions.fromJson(MusicTrackConditionsJson.toJson(fromFields)));
    }

    private static ResourceLocation id(String raw) {
        return ResourceLocation.parse(raw);
    }

    private static String sound(String name) {
        // The expected entry is a one-element sounds array with stream set to true.
        return "{\"sounds\": [{\"name\": \"" + name + "\", \"stream\": true}]}";
    }
}
