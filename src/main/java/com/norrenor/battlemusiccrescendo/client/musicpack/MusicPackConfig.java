/*
 * Maps the game directory and the config directory to a subfolder with the same name,
 * "battlemusiccrescendo_musicpacks". Callers compare the two results so that one folder is not
 * processed twice.
 */
package com.norrenor.battlemusiccrescendo.client.musicpack;

import java.nio.file.Path;

public final class MusicPackConfig {
    private MusicPackConfig() {
    }

    public static Path musicPacksFolder(Path gameDir) {
        return gameDir.resolve("battlemusiccrescendo_musicpacks");
    }

    public static Path musicPacksFolderInConfig(Path configDir) {
        return configDir.resolve("battlemusiccrescendo_musicpacks");
    }
}
