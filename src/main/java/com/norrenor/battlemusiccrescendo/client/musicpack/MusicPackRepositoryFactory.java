/*
 * Builds a standalone pack repository that scans one directory for client resource packs, labelled
 * as built-in, and loads its pack list immediately.
 */
package com.norrenor.battlemusiccrescendo.client.musicpack;

import java.nio.file.Path;

import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.FolderRepositorySource;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.repository.RepositorySource;
import net.minecraft.world.level.validation.DirectoryValidator;

public final class MusicPackRepositoryFactory {
    private MusicPackRepositoryFactory() {
    }

    public static PackRepository create(Path packDirectory) {
        // The matcher matches no path, so no symbolic link target is accepted by the validator.
        DirectoryValidator validator = new DirectoryValidator(path -> false);
        RepositorySource folderSource = new FolderRepositorySource(
            packDirectory,
            PackType.CLIENT_RESOURCES,
            PackSource.BUILT_IN,
            validator
        );
        PackRepository repository = new PackRepository(folderSource);
        // Reloading before returning fills the available pack list; without it the repository
        // would be empty until a caller reloads it.
        repository.reload();
        return repository;
    }
}
