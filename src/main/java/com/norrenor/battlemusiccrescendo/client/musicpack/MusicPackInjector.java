/*
 * When client resource packs are being discovered, imports zip files into the game music pack
 * folder, then registers a repository source for that folder. A second source is registered for
 * the config folder when it is a different path. Discovery for other pack types is ignored.
 */
package com.norrenor.battlemusiccrescendo.client.musicpack;

import com.norrenor.battlemusiccrescendo.BattleMusicCrescendo;

import java.nio.file.Path;

import net.minecraft.server.packs.PackType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.AddPackFindersEvent;

@EventBusSubscriber(modid = BattleMusicCrescendo.MODID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class MusicPackInjector {
    private MusicPackInjector() {
    }

    @SubscribeEvent
    public static void onAddPackFinders(AddPackFindersEvent event) {
        if (event.getPackType() != PackType.CLIENT_RESOURCES) {
            return;
        }
        Path gameFolder = MusicPackConfig.musicPacksFolder(FMLPaths.GAMEDIR.get());
        // Zip import runs before the game folder's source is registered; the config folder gets no
        // zip import here.
        MusicPackZipImporter.importAllZips(gameFolder);
        event.addRepositorySource(new SelectedMusicPackSource(gameFolder));

        Path configFolder = MusicPackConfig.musicPacksFolderInConfig(FMLPaths.CONFIGDIR.get());
        // Prevents adding a second source for the same folder when both settings resolve to one
        // path.
        if (!configFolder.equals(gameFolder)) {
            event.addRepositorySource(new SelectedMusicPackSource(configFolder));
        }

        BattleMusicCrescendo.LOGGER.info(
            "Battle Music Crescendo: user music packs folders = {}, {}",
            gameFolder,
            configFolder
        );
    }
}
