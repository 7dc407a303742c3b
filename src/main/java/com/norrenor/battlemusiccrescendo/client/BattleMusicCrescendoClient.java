/*
 * Client entry point and the listeners on the client game bus. The constructor registers the
 * config screen, the combat-sync packet handler and the track reload listener. After that, every
 * client tick drives MusicDirector, and damage and attack events stamp combat times in
 * ClientCombatDetector using the level's game time. Logout silences the music and resets the
 * director, and loading a client level reloads the track registry from the current resource
 * manager.
 */
package com.norrenor.battlemusiccrescendo.client;

import com.norrenor.battlemusiccrescendo.BattleMusicCrescendo;
import com.norrenor.battlemusiccrescendo.client.combat.ClientCombatDetector;
import com.norrenor.battlemusiccrescendo.client.configscreen.BattleMusicConfigScreen;
import com.norrenor.battlemusiccrescendo.client.music.MusicDirector;
import com.norrenor.battlemusiccrescendo.client.music.MusicTrackRegistryClient;
import com.norrenor.battlemusiccrescendo.client.music.MusicTrackReloadListener;
import com.norrenor.battlemusiccrescendo.client.musicpack.MusicPackStartup;
import com.norrenor.battlemusiccrescendo.client.sync.ClientCombatSyncReceiver;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

@Mod(value = BattleMusicCrescendo.MODID, dist = Dist.CLIENT)
@EventBusSubscriber(modid = BattleMusicCrescendo.MODID, value = Dist.CLIENT)
public class BattleMusicCrescendoClient {

    public BattleMusicCrescendoClient(ModContainer container) {
        container.registerExtensionPoint(
                IConfigScreenFactory.class,
                (mc, parent) -> new BattleMusicConfigScreen(parent)
        );
        ClientCombatSyncReceiver.registerHandler();
        container.getEventBus().addListener(
                RegisterClientReloadListenersEvent.class,
                event -> event.registerReloadListener(new MusicTrackReloadListener())
        );
    }

    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event) {
        // The saved music-pack selection is applied on the main thread through enqueueWork, once
        // parallel client setup is done.
        event.enqueueWork(() -> MusicPackStartup.applySavedSelection(net.minecraft.client.Minecraft.getInstance()));
        BattleMusicCrescendo.LOGGER.info("{} client setup complete", BattleMusicCrescendo.DISPLAY_NAME);
    }

    @SubscribeEvent
    static void onClientTick(ClientTickEvent.Post event) {
        // MusicDirector is the single per-tick driver. Every music and combat decision the client
        // makes is stepped from here.
        MusicDirector.get().tick(net.minecraft.client.Minecraft.getInstance());
    }

    @SubscribeEvent
    static void onLivingDamage(LivingDamageEvent.Post event) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // Only damage dealt to the local player counts; the same event fires for every living
        // entity. It fires on the logical server, so the integrated server's copy of the player is
        // matched by its UUID (on a remote server it never reaches the client; the sync covers it).
        if (mc.player == null || !event.getEntity().getUUID().equals(mc.player.getUUID())) {
            return;
        }
        // The timestamp is the level's game time, so combat windows are measured in world ticks
        // rather than wall-clock time.
        ClientCombatDetector.markDamaged(mc.player.level().getGameTime());
        // PvP is flagged only when the damage source's entity is a player. Damage from mobs, or
        // from sources with no entity, only marks the hit.
        if (event.getSource().getEntity() instanceof net.minecraft.world.entity.player.Player) {
            ClientCombatDetector.setPvpActive(true);
        }
    }

    @SubscribeEvent
    static void onAttack(AttackEntityEvent event) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // The match is by object identity, so only the client's own player object counts. This
        // differs from the UUID match the damage handler uses.
        if (mc.player == null || event.getEntity() != mc.player) {
            return;
        }
        ClientCombatDetector.markAttacking(mc.player.level().getGameTime());
    }

    @SubscribeEvent
    static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // The music is stopped with zero fade ticks, so it halts at once before the director state
        // is cleared.
        MusicDirector.get().musicPlayer().stop(0);
        MusicDirector.get().onLogout();
    }

    @SubscribeEvent
    static void onResourcesReload(net.neoforged.neoforge.event.level.LevelEvent.Load event) {
        // Server levels are skipped. The reload is posted to the client thread with execute, and
        // it is skipped if no resource manager is available yet.
        if (event.getLevel().isClientSide()) {
            net.minecraft.client.Minecraft.getInstance().execute(() -> {
                net.minecraft.server.packs.resources.ResourceManager manager =
                        net.minecraft.client.Minecraft.getInstance().getResourceManager();
                if (manager != null) {
                    MusicTrackRegistryClient.reloadAll(manager);
                }
            });
        }
    }
}
