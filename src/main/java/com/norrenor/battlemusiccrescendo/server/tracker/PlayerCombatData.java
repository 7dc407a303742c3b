/*
 * Holds one player's combat timestamps and flags, checked against a 100-tick recency window.
 * Callers stamp the damage and attack times. The pvp and boss flags stay set until tickDecay finds
 * both timestamps stale.
 */
package com.norrenor.battlemusiccrescendo.server.tracker;

/**
 * Mutable per-player server-side combat flags used by the intensity evaluator.
 */
public final class PlayerCombatData {

    private static final int DECAY_TICKS = 100;

    /**
     * Starting far in the past makes a fresh entry read as not recent; at game time 0 the gap is
     * 1000, which exceeds 100.
     */
    private long lastDamagedTick = -1000L;
    private long lastAttackTick = -1000L;
    private boolean pvpActive;
    private boolean bossDetected;

    public void markDamaged(long gameTime) {
        this.lastDamagedTick = gameTime;
    }

    public void markAttacking(long gameTime) {
        this.lastAttackTick = gameTime;
    }

    public void setPvpActive(boolean pvpActive) {
        this.pvpActive = pvpActive;
    }

    public void setBossDetected(boolean bossDetected) {
        this.bossDetected = bossDetected;
    }

    public boolean isPvpActive() {
        return pvpActive;
    }

    public boolean isBossDetected() {
        return bossDetected;
    }

    public boolean isRecentlyDamaged(long now) {
        // The window is inclusive: damage at tick 500 is still recent at 600 but not at 601.
        return (now - lastDamagedTick) <= DECAY_TICKS;
    }

    public boolean isRecentlyAttacking(long now) {
        return (now - lastAttackTick) <= DECAY_TICKS;
    }

    public boolean isInCombat(long now) {
        // pvpActive counts on its own, so a player stays in combat until tickDecay clears it.
        return isRecentlyDamaged(now) || isRecentlyAttacking(now) || pvpActive;
    }

    public void tickDecay(long now) {
        // The flags clear only once both windows have lapsed.
        if (!isRecentlyDamaged(now) && !isRecentlyAttacking(now)) {
            pvpActive = false;
            bossDetected = false;
        }
    }
}
