/*
 * Builds a CombatSnapshot for the local player on each detect call, choosing a calm snapshot, one
 * rebuilt from the latest server payload, or one computed from nearby entities. The local path
 * gathers threats in a box around the player and derives counts, nearest distance, boss presence
 * and health ratio. It scores intensity with IntensityScorer and resolves state and priority.
 * Event hooks feed shared static state through markDamaged, markAttacking and setPvpActive, which
 * the local path reads as tick-based recency flags.
 */
package com.norrenor.battlemusiccrescendo.client.combat;

import com.norrenor.battlemusiccrescendo.common.combat.CombatSnapshot;
import com.norrenor.battlemusiccrescendo.common.combat.CombatState;
import com.norrenor.battlemusiccrescendo.common.combat.IntensityScorer;
import com.norrenor.battlemusiccrescendo.common.combat.MusicPriority;
import com.norrenor.battlemusiccrescendo.common.config.CommonConfig;
import com.norrenor.battlemusiccrescendo.common.network.CombatSyncPayload;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public final class ClientCombatDetector {

    /**
     * Both start at -1000, so early in a world now minus the tick exceeds the 100-tick window and
     * neither flag reads as recent before any event is marked.
     */
    private static long lastDamagedTick = -1000L;
    private static long lastAttackTick = -1000L;
    private static boolean pvpActive;

    private ClientCombatDetector() {
    }

    public static void markDamaged(long gameTick) {
        lastDamagedTick = gameTick;
    }

    public static void markAttacking(long gameTick) {
        lastAttackTick = gameTick;
    }

    public static void setPvpActive(boolean active) {
        pvpActive = active;
    }

    public static CombatSnapshot detect(LocalPlayer player) {
        // A disabled mod, or a dimension rejected by the lists, yields a calm snapshot that still
        // carries game time, dimension and biome.
        if (!CommonConfig.ENABLED.get() || !isDimensionAllowed(player.level().dimension().location())) {
            return CombatSnapshot.calm(
                    player.level().getGameTime(),
                    player.level().dimension().location(),
                    WorldContextDetector.biome(player)
            );
        }

        // Reading the payload also clears it once it is over 2000 ms old, so a stalled server feed
        // falls through to the client-only rules below.
        CombatSyncPayload serverPayload = ClientCombatContext.serverPayload();
        if (serverPayload != null && CommonConfig.ALLOW_SERVER_SYNC.get()) {
            CombatSnapshot fromServer = fromServer(player, serverPayload);
            CombatSnapshot fromClient = detectLocal(player);
            // Prefer the local view when it sees more hostiles than the server reported.
            if (fromClient.hostileCount() > fromServer.hostileCount()) {
                return fromClient;
            }
            return fromServer;
        }

        // Without a fresh payload and with the fallback disabled, the result is calm rather than
        // built from local entities.
        if (!CommonConfig.ALLOW_CLIENT_ONLY_FALLBACK.get()) {
            return CombatSnapshot.calm(
                    player.level().getGameTime(),
                    player.level().dimension().location(),
                    WorldContextDetector.biome(player)
            );
        }

        return detectLocal(player);
    }

    /**
     * Copies state, intensity, hostile count, boss, pvp and critical flags from the payload, with
     * targeting 0, attacking false and empty entity types. Dimension, biome and structure come
     * from the client, and the last argument is true where detectLocal passes false.
     */
    private static CombatSnapshot fromServer(LocalPlayer player, CombatSyncPayload p) {
        CombatState state = p.state();
        MusicPriority priority = IntensityScorer.priorityForState(state);
        return new CombatSnapshot(
                state,
                priority,
                p.intensity(),
                p.hostileCount(),
                0,
                p.bossDetected(),
                p.pvpActive(),
                false,
                p.inCombat(),
                p.criticalHealth(),
                p.inCombat(),
                player.level().dimension().location(),
                WorldContextDetector.biome(player),
                WorldContextDetector.structure(player),
                Set.of(),
                player.level().getGameTime(),
                true
        );
    }

    private static CombatSnapshot detectLocal(LocalPlayer player) {
        long now = player.level().getGameTime();
        List<LivingEntity> threats = getThreats(player);
        int hostileCount = threats.size();
        int targeting = 0;
        // Stays at Double.MAX_VALUE when no threat is found, and that value is what
        // IntensityScorer receives.
        double closest = Double.MAX_VALUE;
        boolean boss = false;
        Set<ResourceLocation> entityTypes = new HashSet<>();

        for (LivingEntity threat : threats) {
            entityTypes.add(BuiltInRegistries.ENTITY_TYPE.getKey(threat.getType()));
            closest = Math.min(closest, Math.sqrt(threat.distanceToSqr(player)));
            if (threat instanceof Mob mob && mob.getTarget() == player) {
                targeting++;
            }
            // Boss detection uses max health alone: with a threshold of 150, any threat with 150
            // or more max health sets it.
            if (threat.getMaxHealth() >= CommonConfig.BOSS_HEALTH_THRESHOLD.get()) {
                boss = true;
            }
        }

        // The windows are inclusive and 100 ticks long: damage marked at tick 500 counts as recent
        // through tick 600 but not at 601.
        boolean recentDamage = (now - lastDamagedTick) <= 100;
        boolean recentAttack = (now - lastAttackTick) <= 100;
        // The ratio is compared with the configured fraction; for example, 6 of 20 health gives
        // 0.3, which is critical under a 0.3 setting but not under 0.25.
        float healthRatio = player.getHealth() / player.getMaxHealth();
        boolean critical = healthRatio <= CommonConfig.CRITICAL_HEALTH_RATIO.get().floatValue();

        float intensity = IntensityScorer.compute(
                hostileCount,
                targeting,
                closest,
                recentDamage,
                recentAttack,
                boss,
                pvpActive,
                healthRatio
        );

        // Only the builder's pvp flag also needs the PVP music option; intensity, the snapshot and
        // the in-combat test use the raw pvpActive. In-combat needs recent damage, a recent
        // attack, a mob targeting the player, or pvp, while nearby hostiles alone do not count.
        IntensityScorer.Builder builder = new IntensityScorer.Builder()
                .hostileCount(hostileCount)
                .targetingPlayerCount(targeting)
                .bossDetected(boss)
                .pvpActive(pvpActive && CommonConfig.PVP_MUSIC.get())
                .playerAttacking(recentAttack)
                .playerRecentlyDamaged(recentDamage)
                .criticalHealth(critical)
                .inCombat(recentDamage || recentAttack || targeting > 0 || pvpActive)
                .intensityScore(intensity)
                .gameTime(now);

        CombatState state = IntensityScorer.resolveState(builder);
        MusicPriority priority = IntensityScorer.priorityForState(state);

        return new CombatSnapshot(
                state,
                priority,
                intensity,
                hostileCount,
                targeting,
                boss,
                pvpActive,
                recentAttack,
                recentDamage,
                critical,
                builder.inCombat(),
                player.level().dimension().location(),
                WorldContextDetector.biome(player),
                WorldContextDetector.structure(player),
                entityTypes,
                now,
                false
        );
    }

    /**
     * inflate grows the player's box by the range on every axis, so the search area is a cube and
     * threats in its corners can be farther away than the range.
     */
    private static List<LivingEntity> getThreats(LocalPlayer player) {
        int range = CommonConfig.DETECTION_RANGE.get();
        AABB box = player.getBoundingBox().inflate(range);
        return player.level().getEntitiesOfClass(LivingEntity.class, box, entity -> isValidThreat(player, entity));
    }

    private static boolean isValidThreat(LocalPlayer player, LivingEntity entity) {
        if (entity == player || !entity.isAlive()) {
            return false;
        }
        // Creative players are never threats, while other players count even though they are not
        // hostile mobs.
        if (entity instanceof Player other && other.isCreative()) {
            return false;
        }
        // Only hostile mobs and players count as threats.
        if (!isHostileEntity(entity) && !(entity instanceof Player)) {
            return false;
        }
        // The blacklist wins over the whitelist, and an empty whitelist admits every id; for
        // example, minecraft:zombie passes unless it is blacklisted or left off a non-empty
        // whitelist.
        String id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString();
        if (CommonConfig.ENTITY_BLACKLIST.get().contains(id)) {
            return false;
        }
        List<? extends String> whitelist = CommonConfig.ENTITY_WHITELIST.get();
        return whitelist.isEmpty() || whitelist.contains(id);
    }

    /**
     * Either the Enemy interface or the MONSTER spawn category is enough to mark a mob as hostile.
     */
    private static boolean isHostileEntity(LivingEntity entity) {
        if (entity instanceof Enemy) {
            return true;
        }
        return entity instanceof Mob mob && mob.getType().getCategory() == MobCategory.MONSTER;
    }

    /**
     * Same rule as the entity lists: a blacklisted dimension is rejected first, then an empty
     * whitelist allows every other dimension.
     */
    private static boolean isDimensionAllowed(ResourceLocation dimension) {
        List<? extends String> blacklist = CommonConfig.BLACKLIST_DIMENSIONS.get();
        if (blacklist.contains(dimension.toString())) {
            return false;
        }
        List<? extends String> whitelist = CommonConfig.WHITELIST_DIMENSIONS.get();
        return whitelist.isEmpty() || whitelist.contains(dimension.toString());
    }
}
