/*
 * Starts one client with a world for the whole class, with a plain combat track and a
 * stronghold-only combat track of priority 40. Tests cover the server sending a payload every ten
 * ticks, its intensity sum, structure sync including a structure known only from an override, and
 * the decay of PvP and boss flags. They also cover the codec round trip, the client's own view
 * winning when it sees more hostiles, dropping stale payloads, turning server sync off, and
 * running with no client fallback. After each test the config, sync handler, stored payload,
 * tracker entry, player position and all mobs are reset, so the shared world does not make results
 * depend on test order.
 */
package com.norrenor.battlemusiccrescendo.server.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrenor.battlemusiccrescendo.TestHost;
import com.norrenor.battlemusiccrescendo.client.combat.ClientCombatContext;
import com.norrenor.battlemusiccrescendo.client.combat.ClientCombatDetector;
import com.norrenor.battlemusiccrescendo.client.music.MusicDirector;
import com.norrenor.battlemusiccrescendo.client.sync.ClientCombatSyncReceiver;
import com.norrenor.battlemusiccrescendo.common.combat.CombatSnapshot;
import com.norrenor.battlemusiccrescendo.common.combat.CombatState;
import com.norrenor.battlemusiccrescendo.common.config.CommonConfig;
import com.norrenor.battlemusiccrescendo.common.network.CombatSyncPayload;
import com.norrenor.battlemusiccrescendo.common.network.ModNetwork;
import com.norrenor.battlemusiccrescendo.server.tracker.PlayerCombatData;
import com.norrenor.battlemusiccrescendo.server.tracker.ServerCombatTracker;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The server's combat view reaches the client's snapshot through the sync payload. */
class SyncTest {
    /**
     * A box 20,000 blocks wide, used to gather every mob on either side.
     */
    static final AABB EVERYWHERE = new AABB(-1e4, -1e4, -1e4, 1e4, 1e4, 1e4);
    static final ResourceLocation STRONGHOLD = ResourceLocation.parse("minecraft:stronghold");

    @TempDir
    static Path gameDir;
    static Minecraft minecraft;
    static TestHost.World world;

    @BeforeAll
    static void joinWorld() {
        Path pack = TestHost.musicPack(gameDir, "Sync");
        TestHost.track(pack, "fight", "combat", "", true);
        // The stronghold track carries priority 40 and a structure condition; fight has neither.
        TestHost.track(pack, "stronghold_fight", "combat",
                ", \"priority\": 40, \"conditions\": {\"structures\": [\"minecraft:stronghold\"]}", true);
        minecraft = TestHost.startClient(gameDir);
        world = TestHost.joinWorld(minecraft, ResourceLocation.parse("minecraft:plains"));
    }

    @AfterEach
    void reset() {
        CommonConfig.ALLOW_SERVER_SYNC.set(true);
        CommonConfig.ALLOW_CLIENT_ONLY_FALLBACK.set(true);
        CommonConfig.STRUCTURE_TRACK_OVERRIDES.set(List.of());
        // Registers the receiver again after a test that swaps in a capturing handler.
        ClientCombatSyncReceiver.registerHandler();
        ClientCombatContext.setServerPayload(null);
        ServerCombatTracker.remove(world.serverPlayer());
        world.serverPlayer().setPos(0, 64, 0);
        // Both the server's overworld and the client's level are cleared of mobs.
        for (Level level : List.of(world.server().overworld(), world.level())) {
            level.getEntitiesOfClass(Mob.class, EVERYWHERE, mob -> true).forEach(Mob::discard);
        }
    }

    static CombatSyncPayload payload(int hostiles) {
        // A TENSION payload with intensity 20, the given hostile count, all flags off and no
        // structure.
        return new CombatSyncPayload((byte) CombatState.TENSION.ordinal(), 20f, hostiles, false, false, false, false, null);
    }

    @Test
    void hostilesInAStrongholdReachTheClientEveryTenTicks() {
        ServerLevel level = world.server().overworld();
        // The structure box covers the origin, where the reset keeps the player.
        level.placeStructure(STRONGHOLD, new AABB(-50, 0, -50, 50, 128, 50));
        world.spawn(EntityType.ZOMBIE, 3, 0);
        world.spawn(EntityType.ZOMBIE, -6, 0);
        // One zombie targets the player and hurts it, which gives the targeting count and the
        // recent damage flag.
        Mob zombie = level.getEntitiesOfClass(Mob.class, EVERYWHERE, mob -> true).getFirst();
        zombie.setTarget(world.serverPlayer());
        world.serverPlayer().hurt(new DamageSource(zombie), 1f);

        // One tick first, so the loop counts only payloads sent after this baseline.
        minecraft.tick();
        CombatSyncPayload last = ClientCombatSyncReceiver.lastPayload();
        int received = 0;
        for (int i = 0; i < 40; i++) {
            minecraft.tick();
            // Reference inequality counts each newly received payload object, even one equal to
            // the last.
            if (ClientCombatSyncReceiver.lastPayload() != last) {
                received++;
                last = ClientCombatSyncReceiver.lastPayload();
            }
        }

        // Forty ticks at one payload every ten ticks gives 4.
        assertEquals(4, received);
        // 2 hostiles 16 + 1 targeting 12 + closest at 3 of 48 blocks 18.75 + recent damage 15.
        assertEquals(new CombatSyncPayload((byte) CombatState.LIGHT_COMBAT.ordinal(), 61.75f, 2,
                false, false, true, false, "minecraft:stronghold"), last);
        CombatSnapshot snapshot = MusicDirector.get().lastSnapshot();
        assertTrue(snapshot.fromServer());
        assertEquals(STRONGHOLD, snapshot.structure());
        // stronghold_fight wins over fight through its structure condition and its priority of 40.
        assertEquals(ResourceLocation.parse("battlemusiccrescendo:stronghold_fight"),
                MusicDirector.get().trackSelector().currentTrack().id());
    }

    @Test
    void aStructureNamedOnlyByAnOverrideIsSyncedAndPlaysItsTrack() {
        // trial_chambers is named only here, not in any track's conditions.
        CommonConfig.STRUCTURE_TRACK_OVERRIDES.set(List.of("minecraft:trial_chambers=battlemusiccrescendo:fight"));
        world.server().overworld().placeStructure(ResourceLocation.parse("minecraft:trial_chambers"),
                new AABB(450, 0, -50, 550, 128, 50));
        // The player is moved into the box from 450 to 550.
        world.serverPlayer().setPos(500, 64, 0);

        // Thirty ticks cover several ten-tick sends, plus the resolver's wait before a new state.
        TestHost.ticks(minecraft, 30);

        assertEquals(ResourceLocation.parse("minecraft:trial_chambers"), ClientCombatSyncReceiver.lastPayload().structure());
        assertEquals(ResourceLocation.parse("battlemusiccrescendo:fight"), MusicDirector.get().trackSelector().currentTrack().id());
    }

    @Test
    void playerAndBossDamageMarkFlagsUntilBothWindowsLapse() {
        ServerPlayer player = world.serverPlayer();
        ServerLevel level = world.server().overworld();
        long t = level.getGameTime();
        // Damage from a Player marks PvP.
        player.hurt(new DamageSource(new Player(level)), 1f);
        // A wither out of the boss detection range: only its damage tells of it.
        player.hurt(new DamageSource(new Mob(EntityType.WITHER, level)), 1f);
        // Eleven ticks ensure at least one payload is sent after both hits.
        TestHost.ticks(minecraft, 11);

        CombatSyncPayload last = ClientCombatSyncReceiver.lastPayload();
        assertTrue(last.pvpActive() && last.bossDetected());
        // Recent damage 15 + boss 25 + PvP 30.
        assertEquals(70f, last.intensity());
        PlayerCombatData data = ServerCombatTracker.getOrCreate(player);
        // The damage window is 100 ticks: still set at t + 100 and cleared at t + 101.
        assertTrue(data.isRecentlyDamaged(t + 100));
        assertFalse(data.isRecentlyDamaged(t + 101));
        // An attack at t + 50 keeps PvP and boss set through t + 150, 100 ticks later, and they
        // clear at t + 151.
        data.markAttacking(t + 50);
        data.tickDecay(t + 150);
        assertTrue(data.isPvpActive() && data.isBossDetected());
        data.tickDecay(t + 151);
        assertFalse(data.isPvpActive() || data.isBossDetected());
    }

    @Test
    void payloadRoundTripsWithNoStructureAndAnUnknownState() {
        // 200 lies beyond CombatState's ordinals and 300 hostiles beyond a byte, so the codec must
        // keep both values.
        CombatSyncPayload sent = new CombatSyncPayload((byte) 200, 42.5f, 300, true, false, true, false, null);
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        CombatSyncPayload.STREAM_CODEC.encode(buffer, sent);
        CombatSyncPayload received = CombatSyncPayload.STREAM_CODEC.decode(buffer);

        assertEquals(sent, received);
        assertNull(received.structure());
        // The raw byte survives the round trip, but state() turns the unknown ordinal into
        // EXPLORATION.
        assertEquals(CombatState.EXPLORATION, received.state());
    }

    @Test
    void clientSeeingMoreHostilesWins() {
        // The server reports 1 hostile while the client sees 2, so the client's own detection is
        // used.
        ClientCombatSyncReceiver.accept(payload(1));
        world.spawn(EntityType.ZOMBIE, 3, 0);
        world.spawn(EntityType.ZOMBIE, -3, 0);

        CombatSnapshot snapshot = ClientCombatDetector.detect(world.player());
        assertFalse(snapshot.fromServer());
        assertEquals(2, snapshot.hostileCount());
    }

    @Test
    void payloadOlderThanTwoSecondsIsDropped() throws InterruptedException {
        ClientCombatSyncReceiver.accept(payload(3));
        assertTrue(ClientCombatDetector.detect(world.player()).fromServer());
        // The 2100 ms are real time, not ticks, and go past the two-second limit.
        Thread.sleep(2100);
        assertFalse(ClientCombatDetector.detect(world.player()).fromServer());
    }

    @Test
    void serverSyncOffSendsNothing() {
        CommonConfig.ALLOW_SERVER_SYNC.set(false);
        List<CombatSyncPayload> sent = new ArrayList<>();
        // The capturing handler replaces the receiver's until the reset registers it again.
        ModNetwork.setCombatSyncHandler((payload, context) -> sent.add(payload));
        world.spawn(EntityType.ZOMBIE, 3, 0);

        TestHost.ticks(minecraft, 20);

        assertEquals(List.of(), sent);
    }

    @Test
    void noFallbackWithoutPayloadIsCalm() {
        CommonConfig.ALLOW_CLIENT_ONLY_FALLBACK.set(false);
        world.spawn(EntityType.ZOMBIE, 3, 0);

        CombatSnapshot snapshot = ClientCombatDetector.detect(world.player());
        assertEquals(CombatState.EXPLORATION, snapshot.state());
        // With fallback off and no payload, the zombie is not counted and the state stays
        // EXPLORATION.
        assertEquals(0, snapshot.hostileCount());
    }
}
