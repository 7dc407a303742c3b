/*
 * Writes a pack folder's files into a zip archive and returns the archive path, replacing any
 * existing archive. It walks the folder tree, adds one entry per regular file with a forward-slash
 * relative name, and streams each file's bytes into it. I/O errors raised inside the walk are
 * tunnelled out as RuntimeException and then unwrapped, so callers see an IOException.
 */
package com.norrenor.battlemusiccrescendo.client.musicpack.editor;

import com.norrenor.battlemusiccrescendo.BattleMusicCrescendo;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class MusicPackExporter {

    private MusicPackExporter() {}

    public static Path exportToZip(Path packFolder, Path outZip) throws IOException {
        Files.createDirectories(outZip.getParent());
        // Removed first because the stream below opens with CREATE_NEW, which fails if the file
        // already exists.
        if (Files.exists(outZip)) {
            Files.delete(outZip);
        }

        try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(outZip, StandardOpenOption.CREATE_NEW));
                Stream<Path> walk = Files.walk(packFolder)) {
            walk.forEach(path -> {
                // Only files get entries, so empty directories do not appear in the archive.
                if (Files.isDirectory(path)) {
                    return;
                }
                // Zip entry names use '/', so Windows separators are converted, e.g.
                // "assets\\x\\a.ogg" becomes "assets/x/a.ogg".
                String rel = packFolder.relativize(path).toString().replace('\\', '/');
                try {
                    zos.putNextEntry(new ZipEntry(rel));
                    try (InputStream in = Files.newInputStream(path)) {
                        in.transferTo(zos);
                    }
                    zos.closeEntry();
                } catch (IOException ex) {
                    // forEach's lambda cannot throw a checked exception, so the IOException is
                    // wrapped and recovered below.
                    throw new RuntimeException(ex);
                }
            });
        } catch (RuntimeException ex) {
            // Restores the original IOException so it propagates through the declared throws
            // clause without being logged here.
            if (ex.getCause() instanceof IOException io) {
                throw io;
            }
            BattleMusicCrescendo.LOGGER.error("Failed exporting music pack zip", ex);
            throw ex;
        }
        return outZip;
    }
}
