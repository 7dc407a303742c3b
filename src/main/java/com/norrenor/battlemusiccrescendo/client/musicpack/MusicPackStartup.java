/*
 * Brings the client's resource pack selection in line with the saved music pack choice, then
 * reloads the mod's track data. syncMusicPackSelection rescans the repository and reads the saved
 * ids, falling back to every folder with pack.mcmeta in the music pack roots and saving that
 * choice. It removes all known music pack ids from the current selection and adds back only saved
 * ones the repository can find, so other resource packs stay selected. It then either runs a full
 * resource reload first, when allowed and enabled in the config, or refreshes the track registry
 * and notifies the music director at once.
 */
package com.norrenor.battlemusiccrescendo.client.musicpack;

import com.norrenor.battlemusiccrescendo.BattleMusicCrescendo;
import com.norrenor.battlemusiccrescendo.client.audio.BattleMusicSoundHelper;
import com.norrenor.battlemusiccrescendo.client.config.ClientConfig;
import com.norrenor.battlemusiccrescendo.client.music.MusicDirector;
import com.norrenor.battlemusiccrescendo.client.music.MusicTrackRegistryClient;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.fml.loading.FMLPaths;

public final class MusicPackStartup {
    /**
     * Checked after loading only to log whether the selected packs supplied this sound.
     */
    private static final ResourceLocation PROBE_SOUND = ResourceLocation.fromNamespaceAndPath(BattleMusicCrescendo.MODID,
            "music.menu_title");

    private MusicPackStartup() {
    }

    public static void applySavedSelection(Minecraft minecraft) {
        syncMusicPackSelection(minecraft, false);
    }

    /**
     * Only this entry point may force a resource reload; applySavedSelection passes false.
     */
    public static void refreshSelection(Minecraft minecraft) {
        syncMusicPackSelection(minecraft, true);
    }

    public static void syncMusicPackSelection(Minecraft minecraft, boolean allowForcedReload) {
        PackRepository repository = minecraft.getResourcePackRepository();
        // Rescanning pack sources lets getPack below find folders added or extracted since the
        // last scan.
        repository.reload();

        List<String> desired = new ArrayList<>(MusicPackSelectionStorage.loadSelectedIds());
        // An empty saved list means nothing was saved or the file was unreadable; every discovered
        // pack becomes the default and is saved.
        if (desired.isEmpty()) {
            desired = discoverDefaultPackIds();
            if (!desired.isEmpty()) {
                MusicPackSelectionStorage.saveSelectedIds(desired);
                BattleMusicCrescendo.LOGGER.info("Auto-selected default music pack(s): {}", desired);
            }
        }

        Set<String> knownMusicPackIds = discoverAllMusicPackIds();
        // Keeps ordinary resource packs and drops every known music pack before re-adding the
        // wanted ones, e.g. selected [vanilla, file/A, file/B] with saved [file/B] gives [vanilla,
        // file/B].
        LinkedHashSet<String> merged = new LinkedHashSet<>(repository.getSelectedIds());
        merged.removeAll(knownMusicPackIds);

        List<String> activated = new ArrayList<>();
        for (String id : desired) {
            // Saved ids the repository lacks are logged and skipped but stay in the saved file.
            if (repository.getPack(id) == null) {
                BattleMusicCrescendo.LOGGER.warn("Music pack {} is saved but not found — check pack.mcmeta in {}",
                        id, MusicPackConfig.musicPacksFolder(FMLPaths.GAMEDIR.get()));
                continue;
            }
            merged.add(id);
            activated.add(id);
        }
        repository.setSelected(new ArrayList<>(merged));

        // With nothing activated the method returns before the registry is refreshed or the
        // director is notified.
        if (activated.isEmpty()) {
            BattleMusicCrescendo.LOGGER.warn("No music packs active — add a folder with pack.mcmeta under {}",
                    MusicPackConfig.musicPacksFolder(FMLPaths.GAMEDIR.get()));
            return;
        }

        BattleMusicCrescendo.LOGGER.info("Active music packs: {}", activated);
        boolean forceReload = allowForcedReload && ClientConfig.FORCE_RESOURCE_RELOAD.get();
        if (forceReload) {
            // The reload finishes asynchronously; minecraft.execute runs the follow-up on the
            // client thread.
            minecraft.reloadResourcePacks().thenRun(() -> minecraft.execute(() -> onResourcesReloaded(minecraft)));
        } else {
            // Without a reload this reads the resources loaded right now, which may not reflect
            // the selection just set.
            onResourcesReloaded(minecraft);
        }
    }

    private static void onResourcesReloaded(Minecraft minecraft) {
        ResourceManager manager = minecraft.getResourceManager();
        if (manager != null) {
            MusicTrackRegistryClient.reloadAll(manager);
        }
        MusicDirector.get().onResourcesReady();
        if (BattleMusicSoundHelper.hasLoadedClip(PROBE_SOUND)) {
            BattleMusicCrescendo.LOGGER.info("Music pack sounds loaded ({})", PROBE_SOUND);
        } else {
            BattleMusicCrescendo.LOGGER.debug("Probe sound {} not loaded — add matching .ogg in the selected pack", PROBE_SOUND);
        }
    }

    static Set<String> discoverAllMusicPackIds() {
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        addPackIdsFromRoot(ids, MusicPackConfig.musicPacksFolder(FMLPaths.GAMEDIR.get()));
        Path configRoot = MusicPackConfig.musicPacksFolderInConfig(FMLPaths.CONFIGDIR.get());
        // The config root is scanned only when it differs from the game-dir root; the set drops
        // any duplicate ids either way.
        if (!configRoot.equals(MusicPackConfig.musicPacksFolder(FMLPaths.GAMEDIR.get()))) {
            addPackIdsFromRoot(ids, configRoot);
        }
        return ids;
    }

    /** Folder names of packs in the saved selection (file/&lt;name&gt; entries in the selection list). */
    public static Set<String> selectedPackFolderNames() {
        LinkedHashSet<String> names = new LinkedHashSet<>();
        for (String id : MusicPackSelectionStorage.loadSelectedIds()) {
            // Only "file/" ids map to folder names, e.g. file/Epic gives Epic; other ids are
            // ignored.
            if (id.startsWith("file/")) {
                names.add(id.substring("file/".length()));
            }
        }
        return names;
    }

    private static void addPackIdsFromRoot(Set<String> ids, Path root) {
        if (!Files.isDirectory(root)) {
            return;
        }
        try (Stream<Path> stream = Files.list(root)) {
            // Only direct subfolders holding pack.mcmeta count, so zip files and loose files
            // produce no ids here.
            for (Path folder : stream.filter(Files::isDirectory).toList()) {
                if (Files.exists(folder.resolve("pack.mcmeta"))) {
                    ids.add("file/" + folder.getFileName().toString());
                }
            }
        } catch (Exception e) {
            // A failed scan is logged and the ids found before the failure are kept.
            BattleMusicCrescendo.LOGGER.warn("Could not scan music packs in {}", root, e);
        }
    }

    private static List<String> discoverDefaultPackIds() {
        return new ArrayList<>(discoverAllMusicPackIds());
    }
}
