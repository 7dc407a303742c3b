/*
 * On the server, every tenth game tick, each player's nearby threats are counted and
 * ServerCombatTracker decides their combat state. IntensityScorer then scores the situation,
 * StructureLocator finds the structure the player stands in, and the result goes to that player
 * alone as a CombatSyncPayload. Damage and attack events feed the same per-player tracker, so the
 * recent-damage, recent-attack and PvP flags read during a sync reflect hits recorded on earlier
 * ticks. Each threat helper runs its own world query, filtered through isValidThreat and the
 * configured entity black- and whitelists.
 */
package com.norrenor.battlemusiccrescendo.server.sync;

import com.norrenor.battlemusiccrescendo.common.combat.CombatState;
import com.norrenor.battlemusiccrescendo.common.combat.IntensityScorer;
import com.norrenor.battlemusiccrescendo.common.config.CommonConfig;
import com.norrenor.battlemusiccrescendo.common.data.StructureLocator;
import com.norrenor.battlemusiccrescendo.common.network.CombatSyncPayload;
import com.norrenor.battlemusiccrescendo.common.network.ModNetwork;
import com.norrenor.battlemusiccrescendo.server.tracker.ServerCombatTracker;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side combat tracker.
 * <p>
 * Evaluates each player's combat state and syncs it to their client at a fixed
 * tick interval. Skipped entirely when the mod or Server Sync is disabled or the
 * network channel is unavailable.
 */
public final class CombatSyncManager {

    /**
     * The sync period is in game ticks; at 20 ticks per second this means two syncs a second per
     * player.
     */
    private static final int SYNC_INTERVAL = 10;

    private CombatSyncManager() {
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // The check keeps the work on the logical server, where players are ServerPlayer
        // instances.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!CommonConfig.ENABLED.get() || !CommonConfig.ALLOW_SERVER_SYNC.get()) return;
        if (!ModNetwork.isChannelRegistered()) return;

        // The gate uses the shared world game time, not a per-player counter, so all players sync
        // on the same ticks: time 40 sends, 41 to 49 skip, and 50 sends.
        if (player.level().getGameTime() % SYNC_INTERVAL != 0) return;

        int hostileCount = countHostiles(player);
        int targetingCount = countTargeting(player);
        boolean bossNearby = hasBossNearby(player);

        // The state comes from the counts gathered just above, and its ordinal is what the payload
        // carries.
        CombatState newState = ServerCombatTracker.evaluate(player, hostileCount, bossNearby, targetingCount);

        // A boss that hurt the player counts even when it is out of the boss detection range.
        boolean boss = bossNearby || ServerCombatTracker.getOrCreate(player).isBossDetected();
        // The health fraction is current over max health; for example, 5 of 20 gives 0.25.
        float intensity = IntensityScorer.compute(
                hostileCount,
                countTargeting(player),
                closestHostileDistance(player),
                ServerCombatTracker.getOrCreate(player).isRecentlyDamaged(player.level().getGameTime()),
                ServerCombatTracker.getOrCreate(player).isRecentlyAttacking(player.level().getGameTime()),
                boss,
                ServerCombatTracker.getOrCreate(player).isPvpActive(),
                player.getHealth() / player.getMaxHealth());

        // A null structure becomes a null id, which the payload codec sends as an empty string.
        ResourceLocation structure = StructureLocator.findAt(player.serverLevel(), player.blockPosition());
        String structureId = structure != null ? structure.toString() : null;

        // criticalHealth holds when the health fraction is at or below the configured ratio; with
        // a ratio of 0.25, a player at 5 of 20 health is critical.
        CombatSyncPayload payload = new CombatSyncPayload(
                (byte) newState.ordinal(),
                intensity,
                hostileCount,
                boss,
                ServerCombatTracker.getOrCreate(player).isPvpActive(),
                ServerCombatTracker.getOrCreate(player).isInCombat(player.level().getGameTime()),
                player.getHealth() / player.getMaxHealth() <= CommonConfig.CRITICAL_HEALTH_RATIO.get().floatValue(),
                structureId);

        PacketDistributor.sendToPlayer(player, payload);
    }

    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The tracker receives the damage source and the amount actually applied after the event.
        ServerCombatTracker.onPlayerHurt(player, event.getSource(), event.getNewDamage());
    }

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Any swing by the player is recorded, whatever was hit, because the target is not
        // checked.
        ServerCombatTracker.onPlayerAttack(player);
    }

    private static int countHostiles(ServerPlayer player) {
        return getThreats(player).size();
    }

    private static int countTargeting(ServerPlayer player) {
        int count = 0;
        for (LivingEntity hostile : getThreats(player)) {
            // Only a Mob has an attack target, so other threats, such as players, never count as
            // targeting.
            if (hostile instanceof Mob mob && mob.getTarget() == player) {
                count++;
            }
        }
        return count;
    }

    private static double closestHostileDistance(ServerPlayer player) {
        // The loop compares squared distances and takes one square root at the end. The MAX_VALUE
        // sentinel comes back unchanged when no threat is in range.
        double closest = Double.MAX_VALUE;
        for (LivingEntity hostile : getThreats(player)) {
            closest = Math.min(closest, hostile.distanceToSqr(player));
        }
        return closest == Double.MAX_VALUE ? closest : Math.sqrt(closest);
    }

    private static boolean hasBossNearby(ServerPlayer player) {
        // This search uses the separate boss range. An entity counts as a boss if its max health
        // reaches the threshold or it carries any custom name, so a named ordinary mob qualifies.
        for (LivingEntity hostile : getThreats(player, CommonConfig.BOSS_DETECTION_RANGE.get())) {
            if (hostile.getMaxHealth() >= CommonConfig.BOSS_HEALTH_THRESHOLD.get()
                    || hostile.getCustomName() != null) {
                return true;
            }
        }
        return false;
    }

    private static boolean isHostileEntity(LivingEntity entity) {
        // Anything that implements Enemy counts; any other Mob must belong to the MONSTER
        // category.
        if (entity instanceof Enemy) return true;
        return entity instanceof Mob mob && mob.getType().getCategory() == MobCategory.MONSTER;
    }

    private static List<LivingEntity> getThreats(ServerPlayer player) {
        return getThreats(player, CommonConfig.DETECTION_RANGE.get());
    }

    private static List<LivingEntity> getThreats(ServerPlayer player, int range) {
        // Off a ServerLevel the list is empty, so every count is zero and the closest distance
        // stays at MAX_VALUE.
        if (!(player.level() instanceof ServerLevel level)) return List.of();
        // Inflating the box by range on every axis gives a cube, not a sphere, so entities near
        // its corners can be roughly range times the square root of 3 away.
        AABB box = player.getBoundingBox().inflate(range);
        return level.getEntitiesOfClass(LivingEntity.class, box, entity -> isValidThreat(player, entity));
    }

    private static boolean isValidThreat(ServerPlayer player, LivingEntity entity) {
        if (entity == player || !entity.isAlive()) return false;
        // Creative players are never threats, while any other player passes the hostility check
        // below.
        if (entity instanceof Player other && other.isCreative()) return false;

        if (!isHostileEntity(entity) && !(entity instanceof Player)) {
            return false;
        }

        List<? extends String> blacklist = CommonConfig.ENTITY_BLACKLIST.get();
        List<? extends String> whitelist = CommonConfig.ENTITY_WHITELIST.get();
        // Ids are compared in full namespace:path form, such as minecraft:zombie.
        String id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString();
        // The blacklist takes precedence over the whitelist, and an empty whitelist admits every
        // remaining hostile or player.
        if (blacklist.contains(id)) return false;
        return whitelist.isEmpty() || whitelist.contains(id);
    }
}
