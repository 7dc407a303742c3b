package com.norrenor.battlemusiccrescendo.client.musicpack;

import com.norrenor.battlemusiccrescendo.BattleMusicCrescendo;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts {@code .zip} music pack archives dropped into the {@code musicpacks/} folder
 * into folder-based packs so they appear in the in-game selector.
 *
 * <p>Each zip is extracted into a subfolder named after the zip file. Archives that contain a
 * single top-level folder with {@code pack.mcmeta} are unwrapped automatically.</p>
 */
public final class MusicPackZipImporter {
    private MusicPackZipImporter() {
    }

    /**
     * Scans {@code musicPacksRoot} for {@code *.zip} files and extracts them as folder packs.
     *
     * @return folder names of packs that were successfully imported
     */
    public static List<String> importAllZips(Path musicPacksRoot) {
        List<String> imported = new ArrayList<>();
        if (!Files.isDirectory(musicPacksRoot)) {
            return imported;
        }

        try (Stream<Path> stream = Files.list(musicPacksRoot)) {
            // Matching ignores case, so ".ZIP" archives are imported too.
            for (Path zip : stream.filter(p -> p.toString().toLowerCase(Locale.ROOT).endsWith(".zip")).toList()) {
                String folderName = zip.getFileName().toString();
                int dot = folderName.lastIndexOf('.');
                // dot > 0 keeps names like ".zip" whole instead of producing an empty folder name.
                if (dot > 0) {
                    folderName = folderName.substring(0, dot);
                }
                Path target = musicPacksRoot.resolve(folderName);

                // Each zip is imported on every screen opening; existing files in the target are
                // overwritten, and a failure in one zip does not stop the others.
                try {
                    extractZip(zip, target);
                    MusicPackSoundsJsonWriter.rebuild(target);
                    imported.add(folderName);
                    BattleMusicCrescendo.LOGGER.info("Imported music pack zip {} -> {}", zip.getFileName(), target);
                } catch (IOException e) {
                    BattleMusicCrescendo.LOGGER.error("Failed importing music pack zip {}", zip, e);
                }
            }
        } catch (IOException e) {
            BattleMusicCrescendo.LOGGER.error("Failed scanning music pack zips in {}", musicPacksRoot, e);
        }
        return imported;
    }

    public static void extractZip(Path zipFile, Path targetFolder) throws IOException {
        Files.createDirectories(targetFolder);
        boolean topLevelPack = false;
        try (ZipInputStream zis = new ZipInputStream(Files.newInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                Path dest = targetFolder.resolve(entry.getName()).normalize();
                // Rejects entries such as "../x" that would resolve outside the target folder
                // after normalization.
                if (!dest.startsWith(targetFolder.normalize())) {
                    throw new IOException("Zip entry escapes target folder: " + entry.getName());
                }
                topLevelPack |= entry.getName().equals("pack.mcmeta");
                if (entry.isDirectory()) {
                    Files.createDirectories(dest);
                    continue;
                }
                Files.createDirectories(dest.getParent());
                Files.copy(zis, dest, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Runs after extraction so a single wrapping folder is flattened into the target.
        hoistSingleRootFolder(targetFolder, topLevelPack);
    }

    /**
     * If the zip had one wrapping folder (e.g. {@code MyPack/pack.mcmeta}), move its contents up.
     */
    private static void hoistSingleRootFolder(Path targetFolder, boolean topLevelPack) throws IOException {
        // The zip is already a pack at top level; nothing to unwrap. The folder's own pack.mcmeta
        // is not asked, as an earlier import of the same zip leaves one there.
        if (topLevelPack) {
            return;
        }

        try (Stream<Path> stream = Files.list(targetFolder)) {
            List<Path> children = stream.filter(p -> Files.exists(p.resolve("pack.mcmeta"))).toList();
            // Unwraps only when exactly one subfolder holds pack.mcmeta; loose files and the folders
            // an earlier import moved up stay beside it and are overwritten by its contents.
            if (children.size() == 1) {
                Path inner = children.getFirst();
                try (Stream<Path> walk = Files.walk(inner)) {
                    // Files.walk yields parents before children, so each directory exists before
                    // its files are copied.
                    for (Path source : walk.toList()) {
                        Path relative = inner.relativize(source);
                        Path dest = targetFolder.resolve(relative);
                        if (Files.isDirectory(source)) {
                            Files.createDirectories(dest);
                        } else {
                            Files.createDirectories(dest.getParent());
                            Files.copy(source, dest, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
                deleteRecursive(inner);
            }
        }
    }

    private static void deleteRecursive(Path path) throws IOException {
        if (Files.isDirectory(path)) {
            try (Stream<Path> stream = Files.list(path)) {
                for (Path child : stream.toList()) {
                    deleteRecursive(child);
                }
            }
        }
        Files.deleteIfExists(path);
    }
}
