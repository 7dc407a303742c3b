// Stand-in for the host (Minecraft): sound events from the packs' sounds.json and the set of playing sounds (no audio output).
package net.minecraft.client.sounds;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.RandomSource;

/**
 * Loads sound events and tracks playing sounds with no sound engine or audio output behind them,
 * unlike the game's manager.
 */
public class SoundManager {
    private final Map<ResourceLocation, WeighedSoundEvents> events = new HashMap<>();
    private final List<SoundInstance> playing = new ArrayList<>();

    /** Reads every pack's sounds.json (later packs add clips, or replace them with "replace": true). */
    public void reload(ResourceManager manager) {
        Map<ResourceLocation, List<ResourceLocation>> clips = new LinkedHashMap<>();
        for (String namespace : manager.getNamespaces()) {
            for (Resource resource : manager.getResourceStack(ResourceLocation.fromNamespaceAndPath(namespace, "sounds.json"))) {
                try (InputStreamReader reader = new InputStreamReader(resource.open(), StandardCharsets.UTF_8)) {
                    for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                        JsonObject definition = entry.getValue().getAsJsonObject();
                        List<ResourceLocation> list = clips.computeIfAbsent(
                                ResourceLocation.fromNamespaceAndPath(namespace, entry.getKey()), id -> new ArrayList<>());
                        if (definition.has("replace") && definition.get("replace").getAsBoolean()) {
                            list.clear();
                        }
                        for (JsonElement sound : definition.getAsJsonArray("sounds")) {
                            String name = sound.isJsonObject() ? sound.getAsJsonObject().get("name").getAsString() : sound.getAsString();
                            list.add(ResourceLocation.parse(name));
                        }
                    }
                } catch (Exception e) {
                    LogUtils.getLogger().warn("Invalid sounds.json in resourcepack: '{}'", resource.sourcePackId(), e);
                }
            }
        }
        events.clear();
        clips.forEach((id, names) -> events.put(id, new WeighedSoundEvents(names.stream()
                .filter(name -> manager.getResource(ResourceLocation.fromNamespaceAndPath(name.getNamespace(),
                        "sounds/" + name.getPath() + ".ogg")).isPresent())
                .map(Sound::new)
                .toList())));
    }

    public WeighedSoundEvents getSoundEvent(ResourceLocation id) {
        return events.get(id);
    }

    /** Plays the sound when its event has a clip; an unknown event or a missing clip plays nothing. */
    public void play(SoundInstance sound) {
        WeighedSoundEvents event = events.get(sound.getLocation());
        // The game logs an unknown event but silently skips an event with no clip; here both get
        // the same warning.
        if (event == null || event.getSound(RandomSource.create()) == null) {
            LogUtils.getLogger().warn("Unable to play sound {}: no clip", sound.getLocation());
            return;
        }
        playing.add(sound);
        System.out.println("[sound] play " + sound.getLocation() + " (" + sound.getSource() + ")");
    }

    public void stop(SoundInstance sound) {
        if (playing.remove(sound)) {
            System.out.println("[sound] stop " + sound.getLocation());
        }
    }

    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound);
    }

    /** The sounds playing now, oldest first. */
    public List<SoundInstance> getPlaying() {
        return List.copyOf(playing);
    }

    public void tick() {
        // Only stopped tickable sounds leave the list here; with no audio, a plain sound stays
        // until stop is called, whereas the game drops it once its clip ends.
        for (SoundInstance sound : List.copyOf(playing)) {
            if (sound instanceof AbstractTickableSoundInstance tickable) {
                tickable.tick();
                if (tickable.isStopped()) {
                    stop(sound);
                }
            }
        }
    }
}
