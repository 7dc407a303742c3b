/*
 * Keeps one PlayerCombatData per player UUID in a shared static map and turns server events plus
 * caller-supplied mob counts into a CombatState. The hurt and attack hooks do nothing while the
 * mod is disabled; otherwise they stamp timestamps and raise the pvp and boss flags. evaluate
 * first decays stale flags, then passes the stored data to IntensityScorer. Entries stay in the
 * map until remove is called.
 */
package com.norrenor.battlemusiccrescendo.server.tracker;

import com.norrenor.battlemusiccrescendo.common.combat.CombatState;
import com.norrenor.battlemusiccrescendo.common.combat.IntensityScorer;
import com.norrenor.battlemusiccrescendo.common.config.CommonConfig;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Tracks per-player server-side combat metadata and clears stale flags.
 */
public final class ServerCombatTracker {

    /**
     * A concurrent map lets calls from different threads share it; computeIfAbsent creates entries
     * lazily.
     */
    private static final Map<UUID, PlayerCombatData> PLAYERS = new ConcurrentHashMap<>();

    private ServerCombatTracker() {
    }

    public static PlayerCombatData getOrCreate(ServerPlayer player) {
        return PLAYERS.computeIfAbsent(player.getUUID(), id -> new PlayerCombatData());
    }

    public static void remove(ServerPlayer player) {
        PLAYERS.remove(player.getUUID());
    }

    public static void onPlayerHurt(ServerPlayer player, DamageSource source, float amount) {
        if (!CommonConfig.ENABLED.get()) {
            return;
        }
        PlayerCombatData data = getOrCreate(player);
        data.markDamaged(player.level().getGameTime());

        // The attacking entity, not the direct projectile, decides pvp.
        if (source.getEntity() instanceof Player) {
            data.setPvpActive(true);
        }
        // Boss status comes from the attacker's max health; with a threshold of 100, an attacker
        // with 100 max health counts.
        if (source.getEntity() instanceof LivingEntity living
                && living.getMaxHealth() >= CommonConfig.BOSS_HEALTH_THRESHOLD.get()) {
            data.setBossDetected(true);
        }
    }

    public static void onPlayerAttack(ServerPlayer player) {
        if (!CommonConfig.ENABLED.get()) {
            return;
        }
        getOrCreate(player).markAttacking(player.level().getGameTime());
    }

    public static CombatState evaluate(
            ServerPlayer player,
            int hostileCount,
            boolean bossNearby,
            int targetingCount
    ) {
        PlayerCombatData data = getOrCreate(player);
        long now = player.level().getGameTime();
        // Decay runs before any flag is read, so stale pvp or boss flags are not reported.
        data.tickDecay(now);

        // A nearby boss from the caller and a remembered boss hit both set bossDetected; a health
        // fraction of 4/20 = 0.2 is critical when the configured ratio is 0.25.
        IntensityScorer.Builder builder = new IntensityScorer.Builder()
                .hostileCount(hostileCount)
                .targetingPlayerCount(targetingCount)
                .bossDetected(bossNearby || data.isBossDetected())
                .pvpActive(data.isPvpActive())
                .playerAttacking(data.isRecentlyAttacking(now))
                .playerRecentlyDamaged(data.isRecentlyDamaged(now))
                .criticalHealth((player.getHealth() / player.getMaxHealth()) <= CommonConfig.CRITICAL_HEALTH_RATIO.get().floatValue())
                .inCombat(data.isInCombat(now))
                .gameTime(now);

        return IntensityScorer.resolveState(builder);
    }
}
