/*
 * Starts the client, opens the editor from the config screen and drives it only through its
 * widgets. It checks that the example pack is copied from the /example_music_pack resource with
 * two rebuilt sounds.json files, and that the track list and the first track's fields are filled.
 * It also checks that the type filter cycles without leaking file handles and that clicking a row
 * loads that track. Saving must write both the edited track JSON and the updated sounds.json, and
 * exporting must write a zip whose entries match the folder. Helpers find widgets by class, find
 * edit boxes by their hint, list files relative to a root with forward slashes, and build an
 * expected sounds.json.
 */
package com.norrenor.battlemusiccrescendo.client.musicpack.editor;

import static com.norrenor.battlemusiccrescendo.TestHost.button;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.norrenor.battlemusiccrescendo.TestHost;
import com.norrenor.battlemusiccrescendo.client.configscreen.BattleMusicConfigScreen;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The music pack editor, opened from the config screen and driven through its widgets. */
class EditorTest {
    /**
     * Twelve stems in alphabetical order, which is the order the list must show them and the keys
     * of the expected battlemusiccrescendo sounds.json.
     */
    private static final List<String> TRACKS = List.of("ambient_forest", "ambient_stronghold", "boss_dark",
            "combat_intense", "combat_light", "critical_danger", "exploration_calm", "menu_title", "pvp_duel",
            "scripted_example", "tension_near", "victory_sting");
    private static final String BMC = "battlemusiccrescendo:music/";

    @TempDir
    Path gameDir;

    @Test
    void editorPreparesListsEditsSavesAndExportsTheExamplePack() throws Exception {
        Minecraft minecraft = TestHost.startClient(gameDir);
        minecraft.setScreen(new BattleMusicConfigScreen(minecraft.screen));
        button(minecraft.screen, Component.translatable("battlemusiccrescendo.musicpack.open_editor")).onPress();
        Screen editor = assertInstanceOf(MusicPackEditorScreen.class, minecraft.screen);

        // The pack is the template plus the two sounds.json rebuilt from its tracks.
        Path pack = gameDir.resolve("battlemusiccrescendo_musicpacks/ExamplePack");
        // Path.of on a resource URI needs the test resources to be a plain folder rather than
        // inside a jar.
        Set<String> expectedFiles = files(Path.of(EditorTest.class.getResource("/example_music_pack").toURI()));
        expectedFiles.addAll(List.of("assets/battlemusiccrescendo/sounds.json", "assets/mobbattlemusic/sounds.json"));
        // The set drops duplicates, so 21 means the template holds 19 files, neither of them a
        // sounds.json.
        assertEquals(21, expectedFiles.size());
        assertEquals(expectedFiles, files(pack));
        assertEquals(soundsJson(BMC, TRACKS), json(pack.resolve("assets/battlemusiccrescendo/sounds.json")));
        assertEquals(soundsJson("mobbattlemusic:", List.of("aggro_zombie", "player_duel", "tension_skeletons")),
                json(pack.resolve("assets/mobbattlemusic/sounds.json")));

        // The first ObjectSelectionList among the screen's children is the track list.
        ObjectSelectionList<?> list = children(editor, ObjectSelectionList.class).getFirst();
        assertEquals(TRACKS.stream().map(t -> t + ".json").toList(),
                list.children().stream().map(e -> e.getNarration().getString().replaceFirst("^\\[\\w+] ", "")).toList());
        // On opening, the first track, ambient_forest, is already loaded into the fields.
        assertEquals("battlemusiccrescendo:ambient_forest", box(editor, "id").getValue());
        assertEquals("minecraft:forest", box(editor, "biomes").getValue());

        Button filter = button(editor, Component.translatable("battlemusiccrescendo.musicpack.filter.all"));
        // The count of open handles before the presses is the baseline for the leak check.
        long openFiles = openFiles();
        // Four presses move the filter from all types to BOSS.
        IntStream.range(0, 4).forEach(i -> filter.onPress());
        // Each refresh of the list closes the folder listing it opened.
        assertEquals(openFiles, openFiles());
        assertEquals(Component.translatable("battlemusiccrescendo.musicpack.filter", "BOSS"), filter.getMessage());
        assertEquals(List.of("[BOSS] boss_dark.json"),
                list.children().stream().map(e -> e.getNarration().getString()).toList());

        // A click on the row loads the track into the fields (its boss condition is saved below).
        editor.mouseClicked(list.getX() + 20, list.getRowTop(0) + 5, 0);
        assertEquals("battlemusiccrescendo:boss_dark", box(editor, "id").getValue());

        box(editor, "priority").setValue("75");
        box(editor, "ogg").setValue("boss_theme");
        box(editor, "biomes").setValue("minecraft:dark_forest");
        // The PvP toggle is found by its "off" label; one press turns it on, which shows as "pvp":
        // true in the saved file.
        button(editor, Component.translatable("battlemusiccrescendo.musicpack.cond.pvp",
                Component.translatable("options.off"))).onPress();
        button(editor, Component.translatable("battlemusiccrescendo.musicpack.save")).onPress();
        String saved = "assets/battlemusiccrescendo/music_tracks/boss_dark.json";
        // Saving writes every field, including values not typed in: min_duration_ticks 200,
        // fade_in_ticks 60, fade_out_ticks 80 and loop true. The ogg box value gains ".ogg", sound
        // stays boss_dark, and the boss condition loaded from the file is kept next to the edited
        // biomes and PvP.
        assertEquals(JsonParser.parseString("""
                {"id": "battlemusiccrescendo:boss_dark", "sound": "boss_dark", "ogg_file": "boss_theme.ogg", "type": "boss",
                 "priority": 75, "min_duration_ticks": 200, "fade_in_ticks": 60, "fade_out_ticks": 80, "loop": true,
                 "conditions": {"biomes": ["minecraft:dark_forest"], "boss": true, "pvp": true}}"""),
                json(pack.resolve(saved)));
        // boss_dark's entry is replaced by one keyed and named boss_theme, so the sounds.json
        // stems follow ogg_file rather than the track's file name.
        assertEquals(soundsJson(BMC, TRACKS.stream().map(t -> t.equals("boss_dark") ? "boss_theme" : t).toList()),
                json(pack.resolve("assets/battlemusiccrescendo/sounds.json")));

        button(editor, Component.translatable("battlemusiccrescendo.musicpack.export_zip")).onPress();
        // The export lands next to the pack folder as ExamplePack.zip.
        try (ZipFile zip = new ZipFile(pack.resolveSibling("ExamplePack.zip").toFile())) {
            // Entry names equal the folder's relative paths, with no wrapping folder in the zip.
            assertEquals(files(pack), zip.stream().map(ZipEntry::getName).collect(Collectors.toSet()));
            assertEquals(Files.readString(pack.resolve(saved)),
                    new String(zip.getInputStream(zip.getEntry(saved)).readAllBytes()));
        }
    }

    private static <T> List<T> children(Screen screen, Class<T> type) {
        // Keeps the screen's child order and narrows the stream to the given widget class.
        return screen.children().stream().filter(type::isInstance).map(type::cast).toList();
    }

    private static EditBox box(Screen screen, String hint) {
        // An edit box's message holds its hint text; orElseThrow fails the test when no box
        // matches.
        return children(screen, EditBox.class).stream().filter(b -> b.getMessage().getString().equals(hint))
                .findFirst().orElseThrow();
    }

    private static Set<String> files(Path root) throws Exception {
        try (Stream<Path> walk = Files.walk(root)) {
            // Backslashes are turned into slashes so paths compare the same on Windows; the
            // TreeSet is sorted and mutable, which the addAll call in the test needs.
            return walk.filter(Files::isRegularFile).map(p -> root.relativize(p).toString().replace('\\', '/'))
                    .collect(Collectors.toCollection(TreeSet::new));
        }
    }

    /** The file handles this process holds open. */
    private static long openFiles() throws Exception {
        // /proc/self/fd lists one entry per open descriptor, so this check needs Linux.
        try (Stream<Path> open = Files.list(Path.of("/proc/self/fd"))) {
            return open.count();
        }
    }

    private static JsonElement json(Path file) throws Exception {
        return JsonParser.parseString(Files.readString(file));
    }

    /** A sounds.json with one streamed sound per stem, named by the prefix and the stem. */
    private static JsonElement soundsJson(String prefix, List<String> stems) {
        // Joins one entry per stem between braces, in the order of the list.
        return JsonParser.parseString(stems.stream()
                .map(s -> "\"" + s + "\": {\"sounds\": [{\"name\": \"" + prefix + s + "\", \"stream\": true}]}")
                .collect(Collectors.joining(", ", "{", "}")));
    }
}
