/*
 * Puts a folder pack and a zipped pack in the music pack directory, starts the client and follows
 * the selection path from end to end. The zip is imported with its wrapping folder flattened, and
 * the Music Packs button on the Options screen opens the pack selection screen. Deselecting the
 * zip and pressing Done must update the stored selection, the resource pack repository and the
 * track registry together. The screen is then reopened to check the import again and to open the
 * editor by a real mouse click. Finally a plain resource pack screen over another folder must lack
 * the editor button.
 */
package com.norrenor.battlemusiccrescendo.client.musicpack;

import static com.norrenor.battlemusiccrescendo.TestHost.button;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrenor.battlemusiccrescendo.TestHost;
import com.norrenor.battlemusiccrescendo.client.config.ClientConfig;
import com.norrenor.battlemusiccrescendo.client.musicpack.editor.MusicPackEditorScreen;
import com.norrenor.battlemusiccrescendo.common.data.MusicTrackRegistry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.gui.screens.packs.PackSelectionScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Music pack folders and zips become resource packs, chosen from the Options screen. */
class MusicPackSelectionTest {
    @TempDir
    Path gameDir;

    @Test
    void deselectingAPackOnTheSelectionScreenDropsItsTracks() throws Exception {
        TestHost.track(TestHost.musicPack(gameDir, "Folder"), "folder_track", "combat", "", true);
        // Files.newOutputStream does not create parent folders, so this write needs
        // battlemusiccrescendo_musicpacks to exist already when it runs.
        Path zip = gameDir.resolve("battlemusiccrescendo_musicpacks/Zipped.zip");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            // Every entry sits under "Zipped/", the single folder that the import flattens.
            out.putNextEntry(new ZipEntry("Zipped/pack.mcmeta"));
            out.write("{\"pack\": {\"pack_format\": 34, \"description\": \"zip\"}}".getBytes());
            out.putNextEntry(new ZipEntry("Zipped/assets/battlemusiccrescendo/music_tracks/zip_track.json"));
            out.write("{\"id\": \"battlemusiccrescendo:zip_track\", \"type\": \"combat\", \"ogg_file\": \"zip_track.ogg\"}".getBytes());
        }
        Minecraft minecraft = TestHost.startClient(gameDir);
        // The zip's track is already registered right after the start, so import runs before the
        // tracks are loaded.
        assertTrue(MusicTrackRegistry.get(ResourceLocation.parse("battlemusiccrescendo:zip_track")).isPresent());
        // The zip's single wrapping folder is removed on import.
        Path imported = gameDir.resolve("battlemusiccrescendo_musicpacks/Zipped");
        assertTrue(Files.exists(imported.resolve("pack.mcmeta")) && !Files.exists(imported.resolve("Zipped")));
        ClientConfig.FORCE_RESOURCE_RELOAD.set(true);

        minecraft.setScreen(new OptionsScreen(minecraft.screen, minecraft.options));
        Button musicPacks = button(minecraft.screen, Component.translatable("battlemusiccrescendo.options.music_packs"));
        // The Music Packs button sits 24 pixels above the Skin Customization button.
        assertEquals(button(minecraft.screen, Component.translatable("options.skinCustomisation")).getY() - 24, musicPacks.getY());
        musicPacks.onPress();
        PackSelectionScreen packs = assertInstanceOf(PackSelectionScreen.class, minecraft.screen);
        // No selection file was written, and both packs still come up selected.
        assertEquals(Set.of("file/Folder", "file/Zipped"), Set.copyOf(packs.selectedIds()));
        packs.deselect("file/Zipped");
        button(packs, Component.translatable("gui.done")).onPress();
        // One client tick after Done is enough for all the checks below.
        minecraft.tick();

        assertInstanceOf(OptionsScreen.class, minecraft.screen);
        // The stored selection, the repository's selected ids and the registry must all agree that
        // only Folder is chosen.
        assertEquals(List.of("file/Folder"), MusicPackSelectionStorage.loadSelectedIds());
        assertTrue(minecraft.getResourcePackRepository().getSelectedIds().contains("file/Folder"));
        assertFalse(minecraft.getResourcePackRepository().getSelectedIds().contains("file/Zipped"));
        assertTrue(MusicTrackRegistry.get(ResourceLocation.parse("battlemusiccrescendo:folder_track")).isPresent());
        assertFalse(MusicTrackRegistry.get(ResourceLocation.parse("battlemusiccrescendo:zip_track")).isPresent());

        // A click on the centre of the music pack screen's editor button opens the editor.
        button(minecraft.screen, Component.translatable("battlemusiccrescendo.options.music_packs")).onPress();
        // Opening the screen imports the zip again, and its wrapping folder is removed again.
        assertFalse(Files.exists(imported.resolve("Zipped")));
        Button editor = button(minecraft.screen, Component.translatable("battlemusiccrescendo.musicpack.open_editor"));
        // mouseClicked is used instead of onPress so the screen's own hit testing runs; button 0
        // is the left mouse button.
        minecraft.screen.mouseClicked(editor.getX() + 75, editor.getY() + 10, 0);
        assertInstanceOf(MusicPackEditorScreen.class, minecraft.screen);

        // Another pack screen, over another folder, gets no editor button.
        minecraft.setScreen(new PackSelectionScreen(minecraft.getResourcePackRepository(), r -> { },
                gameDir.resolve("resourcepacks"), Component.literal("Resource Packs")));
        // TestHost.button gives null when no widget carries that message, so null means this
        // screen has no editor button.
        assertEquals(null, button(minecraft.screen, Component.translatable("battlemusiccrescendo.musicpack.open_editor")));
    }
}
