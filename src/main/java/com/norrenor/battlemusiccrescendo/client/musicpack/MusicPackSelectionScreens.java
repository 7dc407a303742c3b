package com.norrenor.battlemusiccrescendo.client.musicpack;

import com.norrenor.battlemusiccrescendo.client.musicpack.editor.MusicPackEditorScreen;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.packs.PackSelectionScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.repository.PackRepository;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Opens Minecraft's native resource pack selection UI for music packs.
 *
 * <p>The UI is provided by {@link PackSelectionScreen}, the same class used for Resource Packs
 * in Options.</p>
 */
public final class MusicPackSelectionScreens {
    /**
     * Repository behind the open selection screen; cleared when the screen's apply callback runs
     * or the screen reports closing, so it is non-null only while a selection screen is live.
     */
    private static PackRepository activeRepository;

    private MusicPackSelectionScreens() {
    }

    public static void open(Screen parent) {
        Minecraft minecraft = Minecraft.getInstance();
        Path packDir = MusicPackConfig.musicPacksFolder(FMLPaths.GAMEDIR.get());

        // Extract any .zip files the user dropped into musicpacks/ before the screen lists them
        MusicPackZipImporter.importAllZips(packDir);

        // A fresh repository per opening so packs extracted just above are listed; the saved
        // selection must be applied before the screen reads it.
        activeRepository = MusicPackRepositoryFactory.create(packDir);
        MusicPackSelectionStorage.applySavedSelection(activeRepository);

        minecraft.setScreen(new PackSelectionScreen(
                activeRepository,
                repo -> {
                    // Order matters: the selection is written to disk first because
                    // refreshSelection reloads it from the file rather than from this repository.
                    MusicPackSelectionStorage.saveFromRepository(repo);
                    MusicPackStartup.refreshSelection(minecraft);
                    // Deferred to the client thread's task queue so the parent is restored after
                    // the pack screen finishes its own close handling; a null parent leaves the
                    // current screen in place.
                    minecraft.execute(() -> {
                        if (parent != null) {
                            minecraft.setScreen(parent);
                        }
                    });
                    activeRepository = null;
                },
                packDir,
                Component.translatable("battlemusiccrescendo.musicpack.selection.title")
        ));
    }

    /**
     * Drops the reference held for an open selection screen.
     */
    static void onMusicPackScreenClosed() {
        activeRepository = null;
    }

    /**
     * Opens the Music Pack Editor.
     */
    public static void openEditor(Screen parent) {
        Minecraft.getInstance().setScreen(new MusicPackEditorScreen(parent));
    }
}
