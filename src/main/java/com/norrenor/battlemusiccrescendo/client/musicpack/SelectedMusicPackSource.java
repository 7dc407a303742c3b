/*
 * Offers music packs from a single folder to the game's client resource pack repository, filtered
 * by the stored selection. loadPacks makes sure the folder exists and reads the selected ids from
 * MusicPackSelectionStorage. It then scans the folder's immediate subfolders that hold a
 * pack.mcmeta and builds an id for each. It passes each pack the selection allows to the consumer,
 * and an empty selection allows every pack. createEnabledPack wraps each folder in a Pack that
 * reads files straight from disk, placed at the top of the list.
 */
package com.norrenor.battlemusiccrescendo.client.musicpack;

import com.norrenor.battlemusiccrescendo.BattleMusicCrescendo;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.repository.RepositorySource;

/**
 * Loads only the selected music packs, or every pack when nothing is selected.
 */
public final class SelectedMusicPackSource implements RepositorySource {

    /**
     * Root scanned on every loadPacks call; it is created on demand, so it need not exist
     * beforehand.
     */
    private final Path packsFolder;

    public SelectedMusicPackSource(Path packsFolder) {
        this.packsFolder = packsFolder;
    }

    @Override
    public void loadPacks(Consumer<Pack> packConsumer) {
        try {
            Files.createDirectories(packsFolder);
        } catch (IOException ex) {
            // If the folder cannot be created, no packs are offered.
            BattleMusicCrescendo.LOGGER.warn("Could not create music packs folder {}", packsFolder, ex);
            return;
        }

        // Copied into a set so each folder check is a hash lookup; duplicate stored ids collapse
        // into one.
        Set<String> selected = new LinkedHashSet<>(MusicPackSelectionStorage.loadSelectedIds());
        // Decided once per load: nothing stored means no filtering at all, not "load nothing".
        boolean selectAll = selected.isEmpty();

        try (Stream<Path> stream = Files.list(packsFolder)) {
            // toList materialises the listing inside the try block; plain files such as zips are
            // skipped here.
            for (Path folder : stream.filter(Files::isDirectory).toList()) {
                // Folders without metadata are skipped silently, without the warning given for
                // unreadable metadata.
                if (!Files.exists(folder.resolve("pack.mcmeta"))) {
                    continue;
                }
                String folderName = folder.getFileName().toString();
                // Must match the stored ids exactly, e.g. folder "Epic" gives "file/Epic".
                String id = "file/" + folderName;
                if (!selectAll && !selected.contains(id)) {
                    continue;
                }
                Pack pack = createEnabledPack(id, folderName, folder);
                // readMetaAndCreate yields null when the pack's metadata cannot be read, so only
                // usable packs reach the consumer.
                if (pack != null) {
                    packConsumer.accept(pack);
                } else {
                    BattleMusicCrescendo.LOGGER.warn(
                            "Music pack {} could not be loaded (check pack.mcmeta)", id);
                }
            }
        } catch (IOException ex) {
            // Packs accepted before the failure stay accepted; the remaining folders are not
            // offered.
            BattleMusicCrescendo.LOGGER.warn("Could not scan music packs in {}", packsFolder, ex);
        }
    }

    private static Pack createEnabledPack(String id, String folderName, Path folder) {
        PackLocationInfo location = new PackLocationInfo(id, Component.literal(folderName), PackSource.BUILT_IN, Optional.empty());
        // Both open paths return a fresh PathPackResources over the same folder; the metadata
        // passed to openFull is not used.
        Pack.ResourcesSupplier resources = new Pack.ResourcesSupplier() {
            @Override
            public PackResources openPrimary(PackLocationInfo loc) {
                return new PathPackResources(loc, folder);
            }

            @Override
            public PackResources openFull(PackLocationInfo loc, Pack.Metadata metadata) {
                return new PathPackResources(loc, folder);
            }
        };
        // Marked as required, defaulting to the top position, not fixed in place.
        PackSelectionConfig selectionConfig = new PackSelectionConfig(true, Pack.Position.TOP, false);
        return Pack.readMetaAndCreate(location, resources, PackType.CLIENT_RESOURCES, selectionConfig);
    }
}
