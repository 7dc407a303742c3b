/*
 * Copies the bundled example music pack from the mod's classpath resources into a pack folder, and
 * provides helpers to count track JSON in a pack, copy one pack tree into another and locate the
 * pack's asset folders. Installing creates the expected folders, copies each listed template
 * (skipping existing files unless replacing), then rebuilds the pack's sounds JSON. It reports
 * success only if the pack then holds at least one track JSON. An IOException anywhere ends the
 * install early with false, and files copied before it stay in place.
 */
package com.norrenor.battlemusiccrescendo.client.musicpack;

import com.norrenor.battlemusiccrescendo.BattleMusicCrescendo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

public final class MusicPackBootstrap {
    private static final String EXAMPLE_ROOT = "/example_music_pack";
    /**
     * Paths relative to the resource root. Each one must exist on the classpath, or the install
     * stops at that entry with an IOException.
     */
    private static final List<String> EXAMPLE_FILES = List.of(
        "pack.mcmeta",
        "README.md",
        "assets/battlemusiccrescendo/music_tracks/ambient_forest.json",
        "assets/battlemusiccrescendo/music_tracks/ambient_stronghold.json",
        "assets/battlemusiccrescendo/music_tracks/boss_dark.json",
        "assets/battlemusiccrescendo/music_tracks/combat_intense.json",
        "assets/battlemusiccrescendo/music_tracks/combat_light.json",
        "assets/battlemusiccrescendo/music_tracks/critical_danger.json",
        "assets/battlemusiccrescendo/music_tracks/exploration_calm.json",
        "assets/battlemusiccrescendo/music_tracks/menu_title.json",
        "assets/battlemusiccrescendo/music_tracks/pvp_duel.json",
        "assets/battlemusiccrescendo/music_tracks/scripted_example.json",
        "assets/battlemusiccrescendo/music_tracks/tension_near.json",
        "assets/battlemusiccrescendo/music_tracks/victory_sting.json",
        "assets/battlemusiccrescendo/sounds/music/METTEZ_VOS_OGG_ICI.txt",
        "assets/mobbattlemusic/music_tracks/aggro_zombie.json",
        "assets/mobbattlemusic/music_tracks/player_duel.json",
        "assets/mobbattlemusic/music_tracks/tension_skeletons.json",
        "assets/mobbattlemusic/sounds/METTEZ_VOS_OGG_ICI.txt"
    );

    private MusicPackBootstrap() {
    }

    public static boolean hasTrackJson(Path packFolder) {
        return countTrackJson(packFolder) > 0;
    }

    private static int countTrackJson(Path packFolder) {
        // Sums the native track folder and the mob battle music track folder.
        return countJsonIn(tracksFolder(packFolder))
            + countJsonIn(packFolder.resolve("assets/mobbattlemusic/music_tracks"));
    }

    private static int countJsonIn(Path folder) {
        if (!Files.isDirectory(folder)) {
            return 0;
        }
        try (Stream<Path> stream = Files.list(folder)) {
            // Counts top-level files ending in ".json" (case-sensitive). An unreadable folder
            // counts as zero instead of failing.
            return (int) stream.filter(p -> p.toString().endsWith(".json")).count();
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Merge mode: existing files, including user edits to the templates, are kept.
     */
    public static boolean ensureExamplePack(Path targetPack) {
        return installExamplePack(targetPack, false);
    }

    /**
     * Copy template files into the pack folder. When {@code replaceTemplates} is false,
     * only missing files are added.
     */
    public static boolean installExamplePack(Path targetPack, boolean replaceTemplates) {
        try {
            installFromModResources(targetPack, replaceTemplates);
            // Runs after copying so the rebuild sees the new templates.
            MusicPackSoundsJsonWriter.rebuild(targetPack);
            BattleMusicCrescendo.LOGGER.info(
                replaceTemplates ? "Reloaded example music pack in {}" : "Merged example music pack into {}",
                targetPack
            );
            // A pack with folders but no track JSON still reports false here.
            return hasTrackJson(targetPack);
        } catch (IOException e) {
            BattleMusicCrescendo.LOGGER.error("Failed installing example music pack to {}", targetPack, e);
            return false;
        }
    }

    /** Copy a pack tree without overwriting existing .ogg files. */
    public static void copyPack(Path from, Path to) throws IOException {
        Files.createDirectories(to);
        // The walk also yields from itself, whose relative path is empty and maps to to.
        try (Stream<Path> walk = Files.walk(from)) {
            for (Path source : walk.toList()) {
                Path relative = from.relativize(source);
                Path dest = to.resolve(relative);
                if (Files.isDirectory(source)) {
                    Files.createDirectories(dest);
                    continue;
                }
                String name = source.getFileName().toString().toLowerCase(Locale.ROOT);
                // An existing .ogg at the destination is kept, while every other file is
                // overwritten. The name is lowercased so ".OGG" also matches.
                if (name.endsWith(".ogg") && Files.exists(dest)) {
                    continue;
                }
                Files.createDirectories(dest.getParent());
                Files.copy(source, dest, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static void installFromModResources(Path targetPack, boolean replaceTemplates) throws IOException {
        // Folders are created even when every template already exists, so the pack always has the
        // full layout.
        Files.createDirectories(tracksFolder(targetPack));
        Files.createDirectories(soundsFolder(targetPack));
        Files.createDirectories(targetPack.resolve("assets/mobbattlemusic/music_tracks"));
        Files.createDirectories(targetPack.resolve("assets/mobbattlemusic/sounds"));

        for (String relative : EXAMPLE_FILES) {
            // Converts the resource-style '/' separators into the platform separator for the file
            // path.
            Path dest = targetPack.resolve(relative.replace('/', File.separatorChar));
            if (!replaceTemplates && Files.exists(dest)) {
                continue;
            }
            copyResource(EXAMPLE_ROOT + "/" + relative, dest);
        }
    }

    private static void copyResource(String resourcePath, Path dest) throws IOException {
        try (InputStream in = MusicPackBootstrap.class.getResourceAsStream(resourcePath)) {
            // getResourceAsStream returns null for an absent resource. Turning that into an
            // IOException makes installExamplePack report failure.
            if (in == null) {
                throw new IOException("Missing resource " + resourcePath);
            }
            Files.createDirectories(dest.getParent());
            Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static Path assetsRoot(Path packFolder) {
        return packFolder.resolve("assets").resolve("battlemusiccrescendo");
    }

    public static Path tracksFolder(Path packFolder) {
        return assetsRoot(packFolder).resolve("music_tracks");
    }

    public static Path soundsFolder(Path packFolder) {
        return assetsRoot(packFolder).resolve("sounds").resolve("music");
    }
}
