/*
 * Collects music track definitions from the user pack folders on disk, in the config folder and
 * the game folder, into one map keyed by track id. The config packs merge first and the game packs
 * second, so a game-folder track whose id repeats a config one replaces it through put. Each pack
 * supplies JSON from two asset subfolders: files in the mob battle music format go through an
 * adapter, and the others are parsed directly. Listing, reading and parsing failures are logged
 * and skipped, so one bad file or folder does not stop the rest.
 */
package com.norrenor.battlemusiccrescendo.client.music;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.norrenor.battlemusiccrescendo.BattleMusicCrescendo;
import com.norrenor.battlemusiccrescendo.client.musicpack.MusicPackConfig;
import com.norrenor.battlemusiccrescendo.client.musicpack.MusicPackStartup;
import com.norrenor.battlemusiccrescendo.common.data.MusicTrackDefinition;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLPaths;

public final class UserMusicPackTrackLoader {
    private UserMusicPackTrackLoader() {
    }

    public static Map<ResourceLocation, MusicTrackDefinition> loadAll() {
        Map<ResourceLocation, MusicTrackDefinition> tracks = new HashMap<>();
        Path gameRoot = MusicPackConfig.musicPacksFolder(FMLPaths.GAMEDIR.get());
        Path configRoot = MusicPackConfig.musicPacksFolderInConfig(FMLPaths.CONFIGDIR.get());
        Set<String> gamePackNames = packFolderNames(gameRoot);

        // Config-folder packs named like a game-folder pack are skipped; when packs are selected, only those merge.
        Set<String> selectedFolders = MusicPackStartup.selectedPackFolderNames();
        // When both settings resolve to the same path, the config pass is skipped so packs are not
        // loaded twice.
        if (!configRoot.equals(gameRoot)) {
            mergeFolder(tracks, configRoot, gamePackNames, selectedFolders);
        }
        // The game folder is never filtered by name; the skip set applies only to the config pass.
        mergeFolder(tracks, gameRoot, Set.of(), selectedFolders);
        return tracks;
    }

    /**
     * Returns an empty set when the root is missing or cannot be listed, which leaves every config
     * pack eligible.
     */
    private static Set<String> packFolderNames(Path root) {
        Set<String> names = new HashSet<>();
        if (!Files.isDirectory(root)) {
            return names;
        }
        try (Stream<Path> packs = Files.list(root)) {
            packs.filter(Files::isDirectory)
                .map(p -> p.getFileName().toString())
                .forEach(names::add);
        } catch (IOException e) {
            BattleMusicCrescendo.LOGGER.warn("Failed listing music packs in {}", root, e);
        }
        return names;
    }

    private static void mergeFolder(
        Map<ResourceLocation, MusicTrackDefinition> tracks,
        Path root,
        Set<String> skipPackNames,
        Set<String> selectedFolders
    ) {
        if (!Files.isDirectory(root)) {
            return;
        }
        try (Stream<Path> packs = Files.list(root)) {
            for (Path packFolder : packs.filter(Files::isDirectory).toList()) {
                String packName = packFolder.getFileName().toString();
                if (skipPackNames.contains(packName)) {
                    continue;
                }
                // An empty selection means every pack folder is loaded.
                if (!selectedFolders.isEmpty() && !selectedFolders.contains(packName)) {
                    continue;
                }
                loadTracksFromFolder(tracks, packFolder.resolve("assets").resolve("battlemusiccrescendo").resolve("music_tracks"));
                // The mob battle music folder is read after the native one, so within a pack a
                // repeated id from it replaces the native entry.
                loadTracksFromFolder(tracks, packFolder.resolve("assets/mobbattlemusic/music_tracks"));
            }
        } catch (IOException e) {
            BattleMusicCrescendo.LOGGER.warn("Failed scanning user music pack tracks in {}", root, e);
        }
    }

    private static void loadTracksFromFolder(Map<ResourceLocation, MusicTrackDefinition> tracks, Path tracksFolder) {
        if (!Files.isDirectory(tracksFolder)) {
            return;
        }
        try (Stream<Path> jsonFiles = Files.list(tracksFolder)) {
            // Lists only the top level, not subfolders, and the suffix check is case-sensitive, so
            // ".JSON" files are ignored.
            for (Path json : jsonFiles.filter(p -> p.toString().endsWith(".json")).toList()) {
                loadFile(tracks, json);
            }
        } catch (IOException e) {
            BattleMusicCrescendo.LOGGER.warn("Failed reading tracks in {}", tracksFolder, e);
        }
    }

    private static void loadFile(Map<ResourceLocation, MusicTrackDefinition> tracks, Path json) {
        try {
            String text = Files.readString(json, StandardCharsets.UTF_8);
            JsonObject root = JsonParser.parseString(text).getAsJsonObject();
            // The file id comes from the file name with every ".json" removed, for example
            // "boss.json" gives user_music_tracks/boss. The map key is the id the resulting
            // definition reports.
            ResourceLocation fileId = ResourceLocation.fromNamespaceAndPath(
                BattleMusicCrescendo.MODID,
                "user_music_tracks/" + json.getFileName().toString().replace(".json", "")
            );
            if (MobBattleMusicTrackAdapter.isMobBattleMusicTrack(root)) {
                // The converter may return empty, in which case the file adds nothing and no error
                // is logged.
                MobBattleMusicTrackAdapter.convert(fileId, root)
                    .ifPresent(converted -> tracks.put(converted.id(), converted));
                return;
            }
            MusicTrackDefinition def = MusicTrackDefinition.parse(fileId, text);
            tracks.put(def.id(), def);
        } catch (IOException | JsonParseException | IllegalArgumentException | IllegalStateException | NullPointerException ex) {
            BattleMusicCrescendo.LOGGER.error(
                "Failed loading user music track {} \u2014 fix JSON (need ogg_file or sound + type)",
                json, ex
            );
        }
    }
}
