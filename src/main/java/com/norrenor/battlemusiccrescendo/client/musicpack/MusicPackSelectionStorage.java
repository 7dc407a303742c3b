/*
 * Persists the chosen music pack ids as a JSON object holding a "selected" string array in a file
 * under the game directory, and moves that list between the file and a PackRepository. Reading
 * tolerates a missing file, a missing key or unreadable content by returning an empty list, which
 * callers treat as nothing saved. Writing logs failures instead of throwing, so a failed save
 * leaves the previous file in place.
 */
package com.norrenor.battlemusiccrescendo.client.musicpack;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrenor.battlemusiccrescendo.BattleMusicCrescendo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.server.packs.repository.PackRepository;
import net.neoforged.fml.loading.FMLPaths;

public final class MusicPackSelectionStorage {
    /**
     * Pretty printing keeps the saved file readable when it is edited by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private MusicPackSelectionStorage() {
    }

    public static Path storageFile() {
        return FMLPaths.GAMEDIR.get().resolve("battlemusiccrescendo_selected_musicpacks.json");
    }

    public static List<String> loadSelectedIds() {
        Path file = storageFile();
        if (!Files.exists(file)) {
            // An immutable empty list is returned here and in the other fallbacks, so callers must
            // copy it before adding ids.
            return List.of();
        }
        try {
            JsonObject root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
            if (!root.has("selected")) {
                return List.of();
            }
            List<String> ids = new ArrayList<>();
            // A non-string element makes getAsString throw, and the catch below then discards the
            // whole list rather than keeping the ids read so far.
            for (JsonElement el : root.getAsJsonArray("selected")) {
                ids.add(el.getAsString());
            }
            return ids;
        } catch (Exception e) {
            BattleMusicCrescendo.LOGGER.warn("Failed reading {}", file, e);
            return List.of();
        }
    }

    public static void saveSelectedIds(Collection<String> ids) {
        JsonObject root = new JsonObject();
        JsonArray arr = new JsonArray();
        for (String id : ids) {
            arr.add(id);
        }
        root.add("selected", arr);
        try {
            Files.writeString(storageFile(), GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException e) {
            BattleMusicCrescendo.LOGGER.error("Failed writing music pack selection", e);
        }
    }

    public static void applySavedSelection(PackRepository repository) {
        List<String> saved = loadSelectedIds();
        // An empty saved list leaves the repository's current selection unchanged, so a state that
        // was never saved does not clear its packs.
        if (!saved.isEmpty()) {
            repository.setSelected(saved);
        }
    }

    public static void saveFromRepository(PackRepository repository) {
        // The copy keeps the repository's iteration order, which becomes the order written to the
        // file.
        ArrayList<String> ids = new ArrayList<>(repository.getSelectedIds());
        saveSelectedIds(ids);
        BattleMusicCrescendo.LOGGER.info("Saved {} selected music pack(s)", ids.size());
    }
}
