/*
 * Builds a zip whose second entry's name climbs out of the target folder and checks both importer
 * entry points against it. extractZip must throw IOException and leave no file outside the folder,
 * and importAllZips must skip the zip and report no imports.
 */
package com.norrenor.battlemusiccrescendo.client.musicpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MusicPackZipImporterTest {
    @TempDir
    Path root;

    /**
     * Writes each named entry with a body of "{}" into a zip at the test root and returns its
     * path.
     */
    private Path zip(String name, String... entries) throws IOException {
        Path zip = root.resolve(name);
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                out.write("{}".getBytes());
            }
        }
        return zip;
    }

    @Test
    void anEntryEscapingTheFolderIsRefusedAndTheZipSkipped() throws IOException {
        // "../escaped.txt" would resolve to root/escaped.txt, next to the zip itself.
        zip("Evil.zip", "pack.mcmeta", "../escaped.txt");
        assertThrows(IOException.class, () -> MusicPackZipImporter.extractZip(root.resolve("Evil.zip"), root.resolve("Evil")));
        assertFalse(Files.exists(root.resolve("escaped.txt")));
        // The bad zip is skipped without an exception, so the list of imports is empty.
        assertEquals(java.util.List.of(), MusicPackZipImporter.importAllZips(root));
    }
}
