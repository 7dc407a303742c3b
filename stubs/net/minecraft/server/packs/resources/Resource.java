// Stand-in for the host (Minecraft): one file of a pack.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

public record Resource(String sourcePackId, Path file) {
    public InputStream open() throws IOException {
        return Files.newInputStream(file);
    }
}
