/*
 * Resolves the music packs root inside the game directory through MusicPackConfig, and the folder
 * of the example pack beneath it.
 */
package com.norrenor.battlemusiccrescendo.client.musicpack.editor;

import com.norrenor.battlemusiccrescendo.client.musicpack.MusicPackConfig;

import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

public final class MusicPackPaths {

    private MusicPackPaths() {}

    public static Path rootFolder() {
        return MusicPackConfig.musicPacksFolder(FMLPaths.GAMEDIR.get());
    }

    public static Path examplePackFolder() {
        // Only a path under the root; nothing here creates the folder or checks that it exists.
        return rootFolder().resolve("ExamplePack");
    }
}
