/*
 * Offers every resource pack found in the music packs folder to the repository, with no selection
 * filtering, by creating the folder if needed and delegating the scan to the game's
 * FolderRepositorySource.
 */
package com.norrenor.battlemusiccrescendo.client.musicpack;

import com.norrenor.battlemusiccrescendo.BattleMusicCrescendo;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.FolderRepositorySource;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.world.level.validation.DirectoryValidator;

public final class UserMusicPackSource implements RepositorySource {

    private final Path packsFolder;

    public UserMusicPackSource(Path packsFolder) {
        this.packsFolder = packsFolder;
    }

    @Override
    public void loadPacks(Consumer<Pack> packConsumer) {
        try {
            Files.createDirectories(packsFolder);
        } catch (IOException ex) {
            BattleMusicCrescendo.LOGGER.warn("Could not create music packs folder {}", packsFolder, ex);
            return;
        }
        // The matcher rejects every path, so no symbolic link is accepted as a pack location.
        DirectoryValidator validator = new DirectoryValidator(s -> false);
        // Unlike the selection-based source, this uses the standard folder scan, which also
        // handles zip packs and assigns ids itself.
        new FolderRepositorySource(packsFolder, PackType.CLIENT_RESOURCES, PackSource.BUILT_IN, validator).loadPacks(packConsumer);
    }
}
