package com.norrenor.battlemusiccrescendo.client.musicpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
    void aSingleWrappingFolderIsUnwrapped() throws IOException {
        MusicPackZipImporter.extractZip(zip("Pack.zip", "Inner/pack.mcmeta", "Inner/assets/x.json"), root.resolve("Pack"));
        assertTrue(Files.exists(root.resolve("Pack/pack.mcmeta")));
        assertTrue(Files.exists(root.resolve("Pack/assets/x.json")));
        assertFalse(Files.exists(root.resolve("Pack/Inner")));
    }

    @Test
    void anEntryEscapingTheFolderIsRefusedAndTheZipSkipped() throws IOException {
        zip("Evil.zip", "pack.mcmeta", "../escaped.txt");
        assertThrows(IOException.class, () -> MusicPackZipImporter.extractZip(root.resolve("Evil.zip"), root.resolve("Evil")));
        assertFalse(Files.exists(root.resolve("escaped.txt")));
        assertEquals(java.util.List.of(), MusicPackZipImporter.importAllZips(root));
    }
}
