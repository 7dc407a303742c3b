/*
 * Boots the client through the mod loader in a temporary game directory that already holds one
 * music pack, then checks in a single test what the mod sets up on startup. The checks cover both
 * config files on disk, two sound events, the combat sync payload and channel, the key mappings,
 * the track reload listener, the config screen extension and the pack selection that client setup
 * applies. Every assertion reads global host state, so the pack has to exist before startClient
 * runs.
 */
package com.norrenor.battlemusiccrescendo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrenor.battlemusiccrescendo.client.configscreen.BattleMusicConfigScreen;
import com.norrenor.battlemusiccrescendo.client.music.MusicTrackReloadListener;
import com.norrenor.battlemusiccrescendo.client.musicpack.MusicPackSelectionStorage;
import com.norrenor.battlemusiccrescendo.common.network.ModNetwork;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** On the client: the mod loaded through the host's loader. */
class BootTest {
    @TempDir
    Path gameDir;

    @Test
    void clientBootRegistersEverything() throws Exception {
        // The pack is written before the client starts so that client setup finds it when it
        // applies the saved selection.
        TestHost.musicPack(gameDir, "MyPack");
        Minecraft minecraft = TestHost.startClient(gameDir);

        // Loading writes both config specs, common and client, into the game directory's config
        // folder.
        assertTrue(Files.exists(gameDir.resolve("config/battlemusiccrescendo-common.toml")));
        assertTrue(Files.exists(gameDir.resolve("config/battlemusiccrescendo-client.toml")));
        assertNotNull(BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("battlemusiccrescendo:music.combat_intense")));
        assertNotNull(BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.parse("battlemusiccrescendo:music.menu_title")));
        assertNotNull(PayloadRegistrar.TO_CLIENT.get(ResourceLocation.parse("battlemusiccrescendo:combat_sync")));
        assertTrue(ModNetwork.isChannelRegistered());
        // The list must match exactly and in this order, so adding or reordering a key mapping
        // breaks this assertion.
        assertEquals(List.of("key.battlemusiccrescendo.open_config", "key.battlemusiccrescendo.toggle_debug",
                "key.battlemusiccrescendo.test_music"), minecraft.options.keyMappings.stream().map(KeyMapping::getName).toList());
        // getFirst checks that the track reload listener is the first listener registered.
        assertInstanceOf(MusicTrackReloadListener.class, minecraft.reloadListeners.getFirst());
        IConfigScreenFactory factory = ModLoader.getModContainerById(BattleMusicCrescendo.MODID).orElseThrow()
                .getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        // The factory is what the mod list calls; the current screen is passed in as the parent to
        // return to.
        assertInstanceOf(BattleMusicConfigScreen.class, factory.createScreen(minecraft, minecraft.screen));
        // Client setup applied the (absent) saved selection: every pack selected, saved and active.
        assertEquals(List.of("file/MyPack"), MusicPackSelectionStorage.loadSelectedIds());
        // Besides being saved, the pack is enabled in the client's resource pack repository under
        // the id file/MyPack.
        assertTrue(minecraft.getResourcePackRepository().getSelectedIds().contains("file/MyPack"));
    }
}
