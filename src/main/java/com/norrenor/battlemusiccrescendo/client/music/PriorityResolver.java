/*
 * Turns each combat snapshot into the music state and priority to play, and caches the result so
 * that it is recomputed at most once per 20-tick window. The exception is when the cached priority
 * is below light combat and the snapshot shows any combat signal; then it recomputes at once.
 * resolve is meant to be called with a rising tick count, and recalculate applies its escalation
 * rules in a fixed order so that later rules overwrite earlier ones. The returned record bundles
 * the state, the priority and the snapshot that produced them.
 */
package com.norrenor.battlemusiccrescendo.client.music;

import com.norrenor.battlemusiccrescendo.common.combat.CombatSnapshot;
import com.norrenor.battlemusiccrescendo.common.combat.CombatState;
import com.norrenor.battlemusiccrescendo.common.combat.MusicPriority;
import com.norrenor.battlemusiccrescendo.common.config.CommonConfig;

public final class PriorityResolver {
    private static final int RECALC_INTERVAL_TICKS = 20;

    private CombatState resolvedState = CombatState.EXPLORATION;
    private MusicPriority resolvedPriority = MusicPriority.VANILLA;
    /**
     * Starts at 0, so calls with ticks below 20 keep exploration/vanilla unless the combat
     * override fires. For example, tick 5 gives 5 - 0 = 5, which is below 20, so there is no timed
     * recalculation.
     */
    private long lastRecalcTick;

    public ResolvedMusic resolve(CombatSnapshot snapshot, long currentTick) {
        if (currentTick - lastRecalcTick >= RECALC_INTERVAL_TICKS) {
            recalculate(snapshot);
            lastRecalcTick = currentTick;
        } else if (shouldForceCombatOverride(snapshot)) {
            recalculate(snapshot);
            lastRecalcTick = currentTick;
        }
        return new ResolvedMusic(resolvedState, resolvedPriority, snapshot);
    }

    private void recalculate(CombatSnapshot snapshot) {
        resolvedState = snapshot.state();
        resolvedPriority = snapshot.priority();

        // Only raises the priority: a snapshot that already reports light combat or higher keeps
        // its own state here.
        if ((snapshot.playerRecentlyDamaged() || snapshot.targetingPlayerCount() > 0)
            && resolvedPriority.weight() < MusicPriority.LIGHT_COMBAT.weight()) {
            resolvedState = CombatState.LIGHT_COMBAT;
            resolvedPriority = MusicPriority.LIGHT_COMBAT;
        }

        // Each later check overwrites the earlier ones, so the final precedence is critical
        // health, then PvP (when enabled in config), then boss, then intense combat, then light
        // combat.
        if (snapshot.hostileCount() >= CommonConfig.MIN_MOBS_FOR_INTENSE.get()) {
            resolvedState = CombatState.INTENSE_COMBAT;
            resolvedPriority = MusicPriority.INTENSE_COMBAT;
        }

        if (snapshot.bossDetected()) {
            resolvedState = CombatState.BOSS;
            resolvedPriority = MusicPriority.BOSS;
        }

        if (snapshot.pvpActive() && CommonConfig.PVP_MUSIC.get()) {
            resolvedState = CombatState.PVP;
            resolvedPriority = MusicPriority.PVP;
        }

        if (snapshot.criticalHealth()) {
            resolvedState = CombatState.CRITICAL_DANGER;
            resolvedPriority = MusicPriority.CRITICAL_DANGER;
        }
    }

    /**
     * True only while the cached priority is below light combat and damage, targeting mobs or the
     * snapshot's combat flag are present. Once at light combat or higher, only the timer updates
     * the result.
     */
    private boolean shouldForceCombatOverride(CombatSnapshot snapshot) {
        boolean wantsCombat = snapshot.playerRecentlyDamaged()
            || snapshot.targetingPlayerCount() > 0
            || snapshot.inCombat();
        return wantsCombat
            && resolvedPriority.weight() < MusicPriority.LIGHT_COMBAT.weight();
    }

    public record ResolvedMusic(CombatState state, MusicPriority priority, CombatSnapshot snapshot) {
    }
}
