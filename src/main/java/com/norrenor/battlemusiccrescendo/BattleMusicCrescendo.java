/*
 * Mod entry point that wires up shared registration. The constructor adds the common-setup
 * listener, registers the sound events on the mod bus, registers the common and client config
 * files, and puts the combat sync handlers on the game bus. Common setup later loads the built-in
 * tracks.
 */
package com.norrenor.battlemusiccrescendo;

import com.norrenor.battlemusiccrescendo.common.config.CommonConfig;
import com.norrenor.battlemusiccrescendo.common.data.MusicTrackRegistry;
import com.norrenor.battlemusiccrescendo.common.registry.ModSounds;
import com.norrenor.battlemusiccrescendo.server.sync.CombatSyncManager;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@Mod(BattleMusicCrescendo.MODID)
public class BattleMusicCrescendo {

    public static final String MODID = "battlemusiccrescendo";
    public static final String DISPLAY_NAME = "Battle Music Crescendo";
    public static final Logger LOGGER = LogUtils.getLogger();

    public BattleMusicCrescendo(IEventBus modEventBus, ModContainer modContainer) {
        modEventBus.addListener(this::commonSetup);
        ModSounds.SOUND_EVENTS.register(modEventBus);

        modContainer.registerConfig(ModConfig.Type.COMMON, CommonConfig.SPEC, "battlemusiccrescendo-common.toml");
        // The client spec is registered here on every side through ClientConfigHolder, so the
        // client file is bound together with the common one.
        modContainer.registerConfig(ModConfig.Type.CLIENT, ClientConfigHolder.SPEC, "battlemusiccrescendo-client.toml");

        NeoForge.EVENT_BUS.register(CombatSyncManager.class);
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        // enqueueWork defers the track load to the main thread, after the parallel setup work has
        // finished.
        event.enqueueWork(MusicTrackRegistry::loadBuiltInTracks);
        LOGGER.info("{} common setup complete", DISPLAY_NAME);
    }
}
