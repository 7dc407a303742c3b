/*
 * Loads the mod for a dedicated server and checks that only common code runs: the common config is
 * written, no config screen extension exists, and a posted client tick finds no client subscriber.
 * It then drives the server-side combat path by hand, from a player attacking a zombie through
 * ServerCombatTracker to the CombatSyncPayload sent on a player tick. ModNetwork's handler hook
 * has to be set before the tick is posted, or the payload is never seen.
 */
package com.norrenor.battlemusiccrescendo;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrenor.battlemusiccrescendo.common.network.CombatSyncPayload;
import com.norrenor.battlemusiccrescendo.common.network.ModNetwork;
import com.norrenor.battlemusiccrescendo.server.tracker.ServerCombatTracker;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** On a dedicated server: only the common side loads. */
class ServerBootTest {
    @TempDir
    Path gameDir;

    @Test
    void dedicatedServerLoadsOnlyTheCommonSide() {
        // The game dir is set before loading so the config file lands in the temporary folder.
        FMLPaths.setGameDir(gameDir);
        ModLoader.load(Dist.DEDICATED_SERVER, TestHost.ROOT);

        assertTrue(Files.exists(gameDir.resolve("config/battlemusiccrescendo-common.toml")));
        assertTrue(ModLoader.getModContainerById(BattleMusicCrescendo.MODID).orElseThrow()
                .getCustomExtension(IConfigScreenFactory.class).isEmpty());
        // No client subscriber listens: a client tick would reach a client that does not exist.
        assertDoesNotThrow(() -> NeoForge.EVENT_BUS.post(new ClientTickEvent.Post()));

        ServerLevel level = new ServerLevel(Level.OVERWORLD, new RegistryAccess(), ResourceLocation.parse("minecraft:plains"));
        ServerPlayer player = new ServerPlayer(level);
        level.addFreshEntity(player);
        // Sync payloads go out through the player's connection, so one is set before any tick.
        player.connection = Runnable::run;
        Mob zombie = new Mob(EntityType.ZOMBIE, level);
        level.addFreshEntity(zombie);
        // CombatSyncManager listens on the game bus.
        player.attack(zombie);
        // The attack is recorded against the level's game time, so the check reads the same clock.
        assertTrue(ServerCombatTracker.getOrCreate(player).isRecentlyAttacking(level.getGameTime()));
        // On the 10-tick beat the payload goes out; no client handler is registered, so the hook
        // is set here to see it.
        List<CombatSyncPayload> sent = new ArrayList<>();
        ModNetwork.setCombatSyncHandler((payload, context) -> sent.add(payload));
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        // Exactly one payload: the single tick sends once, counting the one zombie as a hostile
        // and the player as in combat.
        assertEquals(1, sent.size());
        assertTrue(sent.getFirst().hostileCount() == 1 && sent.getFirst().inCombat());
    }
}
