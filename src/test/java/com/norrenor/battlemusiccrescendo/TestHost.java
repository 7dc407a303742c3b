package com.norrenor.battlemusiccrescendo;

import com.norrenor.battlemusiccrescendo.client.config.ClientConfig;
import com.norrenor.battlemusiccrescendo.common.config.CommonConfig;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.FMLPaths;

/** Starts the host stand-in with the mod, the way the start does, and builds what the tests play in. */
public final class TestHost {
    /**
     * This is the package root the loader is given to find the mod.
     */
    public static final String ROOT = "com.norrenor.battlemusiccrescendo";

    private TestHost() {
    }

    /**
     * The game dir is set first so that config files and packs resolve inside the test's temp
     * folder.
     */
    public static Minecraft startClient(Path gameDir) {
        FMLPaths.setGameDir(gameDir);
        Minecraft minecraft = new Minecraft();
        // The loader runs only once the Minecraft instance exists.
        ModLoader.load(Dist.CLIENT, ROOT);
        // With no world loaded, a null screen shows the title screen that the menu and mod-list
        // tests start from.
        minecraft.setScreen(null);
        return minecraft;
    }

    public static void ticks(Minecraft minecraft, int count) {
        for (int i = 0; i < count; i++) {
            minecraft.tick();
        }
    }

    /**
     * Missing parent folders are created, and IO failures become unchecked so callers need no
     * throws clause.
     */
    public static void write(Path file, String text) {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A music pack folder with its pack.mcmeta. */
    public static Path musicPack(Path gameDir, String name) {
        // Packs live under battlemusiccrescendo_musicpacks; the pack id becomes "file/<name>".
        Path pack = gameDir.resolve("battlemusiccrescendo_musicpacks").resolve(name);
        // The name goes into the JSON unescaped, so it must hold no quote or backslash.
        write(pack.resolve("pack.mcmeta"), "{\"pack\": {\"pack_format\": 34, \"description\": \"" + name + "\"}}");
        return pack;
    }

    /** A track JSON plus a sounds.json entry "music.<name>" and, when withOgg, its .ogg file. */
    public static void track(Path pack, String name, String type, String extra, boolean withOgg) {
        // extra is spliced in before the closing brace, so it is either empty or starts with ", ".
        write(pack.resolve("assets/battlemusiccrescendo/music_tracks/" + name + ".json"),
                "{\"id\": \"battlemusiccrescendo:" + name + "\", \"type\": \"" + type + "\", \"sound\": \"battlemusiccrescendo:music."
                        + name + "\", \"fade_in_ticks\": 0, \"fade_out_ticks\": 10" + extra + "}");
        Path sounds = pack.resolve("assets/battlemusiccrescendo/sounds.json");
        String entry = "\"music." + name + "\": {\"sounds\": [{\"name\": \"battlemusiccrescendo:music/" + name + "\", \"stream\": true}]}";
        try {
            // The first track starts from "{}"; each later one is inserted before the final brace,
            // e.g. {"music.a": {…}, "music.b": {…}}. This relies on the trimmed file ending in
            // "}", and writing the same name twice adds a duplicate key.
            String old = Files.exists(sounds) ? Files.readString(sounds).trim() : "{}";
            write(sounds, old.equals("{}") ? "{" + entry + "}" : old.substring(0, old.length() - 1) + ", " + entry + "}");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (withOgg) {
            write(pack.resolve("assets/battlemusiccrescendo/sounds/music/" + name + ".ogg"), "OggS");
        }
    }

    /**
     * Starts the client with a "Battle" pack of tracks ("name:type" or "name:type:extra JSON"), client-side detection
     * only (server sync off, which SyncTest covers), a 10-tick fade-out and half battle volume, and joins a plains world.
     */
    public static World startInWorld(Path gameDir, boolean oggs, String... tracks) {
        Path pack = musicPack(gameDir, "Battle");
        for (String track : tracks) {
            // A limit of 3 keeps colons inside the extra JSON: "boss:boss:\"conditions\":
            // {\"boss\": true}" splits into "boss", "boss" and the whole conditions text.
            String[] parts = track.split(":", 3);
            track(pack, parts[0], parts[1], parts.length > 2 ? ", " + parts[2] : "", oggs);
        }
        Minecraft minecraft = startClient(gameDir);
        // These are set after start-up, once loading has created the configs.
        CommonConfig.ALLOW_SERVER_SYNC.set(false);
        CommonConfig.FADE_OUT_TICKS.set(10);
        ClientConfig.BATTLE_VOLUME.set(0.5);
        return joinWorld(minecraft, ResourceLocation.parse("minecraft:plains"));
    }

    /** The screen's button showing the message, or null. */
    public static Button button(Screen screen, Component message) {
        // Returns the first match only, or null when no button carries that exact message.
        return screen.children().stream().filter(c -> c instanceof Button b && b.getMessage().equals(message))
                .map(Button.class::cast).findFirst().orElse(null);
    }

    /** The path of the first sound playing, or null. */
    public static String playing() {
        List<SoundInstance> sounds = Minecraft.getInstance().getSoundManager().getPlaying();
        // Only the first playing sound is looked at, so tests expect a single sound at a time.
        return sounds.isEmpty() ? null : sounds.getFirst().getLocation().getPath();
    }

    /** A single-player world: the server's and the client's level with the player at the origin of each. */
    public record World(IntegratedServer server, ServerPlayer serverPlayer, ClientLevel level, LocalPlayer player) {
        /** A mob of the type at the offset from the player, in the client's level and the server's. */
        public Mob spawn(EntityType<Mob> type, double dx, double dz) {
            return spawn(type, dx, dz, false);
        }

        /** As above; a targeting mob has the player as its target on both sides. */
        public Mob spawn(EntityType<Mob> type, double dx, double dz, boolean targeting) {
            // Each mob goes into both levels at y 64: client-side detection reads the client
            // level, and the server's trackers read the server level.
            Mob serverMob = new Mob(type, server.overworld());
            serverMob.setPos(dx, 64, dz);
            server.overworld().addFreshEntity(serverMob);
            Mob mob = new Mob(type, level);
            mob.setPos(dx, 64, dz);
            level.addFreshEntity(mob);
            if (targeting) {
                serverMob.setTarget(serverPlayer);
                mob.setTarget(player);
            }
            return mob;
        }

        /** Takes every mob away from both levels. */
        public void clearMobs() {
            for (Level each : List.of(server.overworld(), level)) {
                // The box of ±1e6 blocks takes in every offset the tests spawn at.
                each.getEntitiesOfClass(Mob.class, new AABB(-1e6, -1e6, -1e6, 1e6, 1e6, 1e6), m -> true).forEach(Mob::discard);
            }
        }
    }

    public static World joinWorld(Minecraft minecraft, ResourceLocation biome) {
        minecraft.joinWorld(biome);
        IntegratedServer server = minecraft.getSingleplayerServer();
        // In single-player the first server player is the only one.
        return new World(server, server.getPlayers().getFirst(), minecraft.level, minecraft.player);
    }
}
