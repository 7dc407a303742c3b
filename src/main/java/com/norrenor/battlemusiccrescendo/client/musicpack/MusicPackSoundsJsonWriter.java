/*
 * Regenerates a pack folder's sounds.json files by reading each track JSON in two track folders
 * and turning it into one sound event entry. rebuild collects entries into two insertion-ordered
 * maps keyed by the last path segment of the track's sound id without ".ogg", where the first file
 * seen for a key wins. It then writes each map to its own namespace's sounds.json, each entry
 * naming one streamed sound. A map that ends up empty leaves its existing file untouched, and a
 * track that fails to parse is logged and skipped rather than aborting the rebuild.
 */
package com.norrenor.battlemusiccrescendo.client.musicpack;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrenor.battlemusiccrescendo.BattleMusicCrescendo;
import com.norrenor.battlemusiccrescendo.client.music.MobBattleMusicTrackAdapter;
import com.norrenor.battlemusiccrescendo.common.data.MusicTrackDefinition;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

/**
 * Rebuilds a music pack's {@code sounds.json} from its music track {@code *.json} files at runtime.
 *
 * <p>Handles both supported conventions:</p>
 * <ul>
 * <li><b>BattleMusicCrescendo</b> tracks →
 *     {@code assets/battlemusiccrescendo/sounds.json}</li>
 * <li><b>Mob Battle Music</b> compatible tracks from {@code assets/mobbattlemusic/music_tracks}
 *     → {@code assets/mobbattlemusic/sounds.json}</li>
 * </ul>
 */
public final class MusicPackSoundsJsonWriter {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private MusicPackSoundsJsonWriter() {
    }

    /** Rebuilds both BMC and MBM sound JSONs from the pack's music_tracks. */
    public static void rebuild(Path packFolder) throws IOException {
        Path bmcTracks = MusicPackBootstrap.tracksFolder(packFolder);
        Path mbmTracks = packFolder.resolve("assets/mobbattlemusic/music_tracks");
        Path bmcSoundsJson = packFolder.resolve("assets").resolve("battlemusiccrescendo").resolve("sounds.json");
        Path mbmSoundsJson = packFolder.resolve("assets/mobbattlemusic/sounds.json");

        // Insertion order becomes the key order of the written JSON; Files.list does not specify
        // an order, so that order follows the file system.
        Map<String, SoundEntry> bmcSounds = new LinkedHashMap<>();
        Map<String, SoundEntry> mbmSounds = new LinkedHashMap<>();

        if (Files.isDirectory(bmcTracks)) {
            collectBmcTracks(packFolder, bmcTracks, bmcSounds);
        }
        if (Files.isDirectory(mbmTracks)) {
            collectMbmTracks(packFolder, mbmTracks, mbmSounds);
        }

        // Only non-empty maps are written, so a pack with no tracks of one kind keeps any
        // sounds.json it already has for that namespace.
        if (!bmcSounds.isEmpty()) {
            writeSoundsJson(bmcSoundsJson, bmcSounds, BattleMusicCrescendo.MODID, "music/");
        }
        if (!mbmSounds.isEmpty()) {
            writeSoundsJson(mbmSoundsJson, mbmSounds, "mobbattlemusic", "");
        }
    }

    private static void collectBmcTracks(Path packFolder, Path tracksFolder, Map<String, SoundEntry> out)
            throws IOException {
        try (Stream<Path> files = Files.list(tracksFolder)) {
            // The suffix test is case-sensitive and Files.list does not descend, so "Track.JSON"
            // files and tracks in subfolders are ignored.
            for (Path json : files.filter(p -> p.toString().endsWith(".json")).toList()) {
                addBmcTrack(packFolder, json, out);
            }
        }
    }

    private static void collectMbmTracks(Path packFolder, Path tracksFolder, Map<String, SoundEntry> out)
            throws IOException {
        try (Stream<Path> files = Files.list(tracksFolder)) {
            for (Path json : files.filter(p -> p.toString().endsWith(".json")).toList()) {
                addMbmTrack(packFolder, json, out);
            }
        }
    }

    private static void addBmcTrack(Path packFolder, Path json, Map<String, SoundEntry> out) {
        try {
            JsonObject track = JsonParser.parseString(Files.readString(json, StandardCharsets.UTF_8)).getAsJsonObject();
            // Tracks in this folder that the adapter recognises as Mob Battle Music tracks are
            // left out of this namespace's file.
            if (MobBattleMusicTrackAdapter.isMobBattleMusicTrack(track)) {
                return;
            }
            // Every ".json" in the file name is removed to form the fallback id, e.g.
            // boss_fight.json gives battlemusiccrescendo:boss_fight for resolveSoundId to use.
            ResourceLocation fileId = ResourceLocation.fromNamespaceAndPath(BattleMusicCrescendo.MODID, json.getFileName().toString().replace(".json", ""));
            ResourceLocation sound = MusicTrackDefinition.resolveSoundId(track, fileId);
            // An explicit ogg_file gets ".ogg" appended only if missing; otherwise the name comes
            // from the sound id's path with slashes turned into underscores, e.g. path music/boss
            // gives music_boss.ogg.
            String oggName = track.has("ogg_file")
                    ? normalizeOgg(track.get("ogg_file").getAsString())
                    : deriveOggFileName(sound);
            String key = soundKey(sound);
            String resourcePath = resolveBmcOggResource(packFolder, oggName);
            // putIfAbsent silently drops later tracks whose sound ids share a last path segment,
            // e.g. x/battle and y/battle both key "battle".
            out.putIfAbsent(key, new SoundEntry(key, resourcePath));
        } catch (Exception e) {
            BattleMusicCrescendo.LOGGER.warn("Skipping track {} in sounds.json rebuild", json, e);
        }
    }

    private static void addMbmTrack(Path packFolder, Path json, Map<String, SoundEntry> out) {
        try {
            JsonObject track = JsonParser.parseString(Files.readString(json, StandardCharsets.UTF_8)).getAsJsonObject();
            if (!track.has("sound")) {
                return;
            }
            String soundRaw = track.get("sound").getAsString();
            // A sound without a namespace is read as battlemusiccrescendo, e.g. "fight" gives
            // battlemusiccrescendo:fight; an invalid id throws and is caught below.
            ResourceLocation sound = ResourceLocation.parse(soundRaw.contains(":") ? soundRaw : "battlemusiccrescendo:" + soundRaw);
            if (!MobBattleMusicTrackAdapter.isMobBattleMusicNamespace(sound)) {
                // The id is moved into the mobbattlemusic namespace keeping only its last segment,
                // e.g. battlemusiccrescendo:music/fight becomes mobbattlemusic:fight.
                sound = ResourceLocation.fromNamespaceAndPath("mobbattlemusic", soundKey(sound));
            }
            // Unlike the other track kind, no ogg_file field is read; the adapter derives the file
            // name from the full id.
            String oggName = MobBattleMusicTrackAdapter.oggFileNameForSound(sound.toString());
            String key = soundKey(sound);
            String resourcePath = resolveMbmOggResource(packFolder, oggName);
            out.putIfAbsent(key, new SoundEntry(key, resourcePath));
        } catch (Exception e) {
            BattleMusicCrescendo.LOGGER.warn("Skipping mob-battle-music track {} in sounds.json rebuild", json, e);
        }
    }

    /**
     * Always points at {@code battlemusiccrescendo:music/<stem>}. Missing .ogg files at build
     * time are tolerated — the game resolves them if you add the .ogg later and reload resources.
     */
    private static String resolveBmcOggResource(Path packFolder, String oggName) {
        // The extension strip ignores case, so "Boss.OGG" yields battlemusiccrescendo:music/Boss.
        String stem = stripOggExtension(oggName);
        return "battlemusiccrescendo:music/" + stem;
    }

    /**
     * Checks the pack's mobbattlemusic sounds folder first, then the folder
     * MusicPackBootstrap.soundsFolder returns, and with neither file present still falls back to
     * the mobbattlemusic reference; e.g. fight.ogg only in the latter gives
     * battlemusiccrescendo:music/fight.
     */
    private static String resolveMbmOggResource(Path packFolder, String oggName) {
        String stem = stripOggExtension(oggName);
        Path bmcOgg = MusicPackBootstrap.soundsFolder(packFolder).resolve(oggName);
        Path mbmOgg = packFolder.resolve("assets/mobbattlemusic/sounds").resolve(oggName);
        if (Files.exists(mbmOgg)) {
            return "mobbattlemusic:" + stem;
        }
        if (Files.exists(bmcOgg)) {
            return "battlemusiccrescendo:music/" + stem;
        }
        return "mobbattlemusic:" + stem;
    }

    private static void writeSoundsJson(Path target, Map<String, SoundEntry> sounds, String namespace,
            String pathPrefix) throws IOException {
        // The whole target file is replaced, so keys not produced by this rebuild are lost; each
        // key gets a "sounds" array with one entry marked stream true.
        JsonObject root = new JsonObject();
        for (SoundEntry entry : sounds.values()) {
            JsonObject entryJson = new JsonObject();
            var arr = new JsonArray();
            JsonObject snd = new JsonObject();
            snd.addProperty("name", entry.resourcePath);
            snd.addProperty("stream", true);
            arr.add(snd);
            entryJson.add("sounds", arr);
            root.add(entry.key, entryJson);
        }
        // Creating parent folders lets a pack with no assets folder for that namespace still
        // receive the file.
        Files.createDirectories(target.getParent());
        Files.writeString(target, GSON.toJson(root), StandardCharsets.UTF_8);
    }

    private static String deriveOggFileName(ResourceLocation sound) {
        return sound.getPath().replace('/', '_') + ".ogg";
    }

    private static String normalizeOgg(String name) {
        // The test ignores case, so "Theme.OGG" is kept as is while "theme" becomes "theme.ogg".
        return name.toLowerCase(Locale.ROOT).endsWith(".ogg") ? name : name + ".ogg";
    }

    private static String stripOggExtension(String name) {
        return name.toLowerCase(Locale.ROOT).endsWith(".ogg")
                ? name.substring(0, name.length() - 4)
                : name;
    }

    private static String soundKey(ResourceLocation sound) {
        // lastIndexOf returns -1 when there is no slash, so the whole path is used; e.g.
        // music/boss_fight.ogg gives boss_fight.
        return stripOggExtension(sound.getPath().substring(sound.getPath().lastIndexOf('/') + 1));
    }

    private static String soundKey(String soundRaw) {
        // Applies the same battlemusiccrescendo default namespace as addMbmTrack before keying,
        // e.g. "x/fight" gives fight.
        ResourceLocation id = ResourceLocation.parse(soundRaw.contains(":") ? soundRaw : "battlemusiccrescendo:" + soundRaw);
        return soundKey(id);
    }

    /**
     * key is the event name in sounds.json; resourcePath is the "name" value written for its
     * single sound.
     */
    private record SoundEntry(String key, String resourcePath) {
    }
}
