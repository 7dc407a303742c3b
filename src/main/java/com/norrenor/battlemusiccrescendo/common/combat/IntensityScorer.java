/*
 * Scores combat intensity and chooses a CombatState from observed conditions, and maps each state
 * to a MusicPriority. compute adds capped weights for counts, distance and flags. resolveState
 * checks conditions in a fixed order and returns the first match. Builder collects the inputs that
 * resolveState reads; thresholds come from CommonConfig. The score from compute is not used by
 * resolveState.
 */
package com.norrenor.battlemusiccrescendo.common.combat;

import com.norrenor.battlemusiccrescendo.common.config.CommonConfig;

/**
 * Deterministic combat intensity score (0-100) and state selection.
 */
public final class IntensityScorer {

    private IntensityScorer() {}

    public static float compute(
            int hostileCount,
            int targetingPlayerCount,
            double closestDistance,
            boolean recentDamage,
            boolean playerAttacking,
            boolean bossPresent,
            boolean pvpActive,
            float healthRatio
    ) {
        float score = 0f;
        // Four hostiles reach the cap of 32; more add nothing.
        score += Math.min(hostileCount * 8f, 32f);
        // Three targeting mobs reach the cap of 36.
        score += Math.min(targetingPlayerCount * 12f, 36f);
        // Double.MAX_VALUE means no hostile distance was found, so no proximity points are added.
        if (closestDistance < Double.MAX_VALUE) {
            double range = CommonConfig.DETECTION_RANGE.get();
            // Linear from 20 at distance 0 to 0 at the detection range, clamped at 0 beyond it;
            // range 16, distance 8 gives 10.
            score += (float) Math.max(0.0, (range - closestDistance) / range * 20.0);
        }
        if (recentDamage) {
            score += 15f;
        }
        if (playerAttacking) {
            score += 10f;
        }
        if (bossPresent) {
            score += 25f;
        }
        if (pvpActive) {
            score += 30f;
        }
        // Inclusive: health exactly at the configured ratio counts as critical.
        if (healthRatio <= CommonConfig.CRITICAL_HEALTH_RATIO.get().floatValue()) {
            score += 20f;
        }
        // Example: 2 hostiles (16), 1 targeting (12), distance 8 of 16 (10), recent damage (15)
        // gives 53; with every input at maximum the sum is 188, capped to 100.
        return Math.min(100f, score);
    }

    public static CombatState resolveState(Builder builder) {
        // Order matters: the first matching check wins, so scripted overrides PvP, boss overrides
        // critical health, and so on down the list.
        if (builder.scripted()) {
            return CombatState.SCRIPTED;
        }
        // PvP only counts when PvP music is enabled in config; otherwise evaluation falls through
        // to the checks below.
        if (builder.pvpActive() && CommonConfig.PVP_MUSIC.get()) {
            return CombatState.PVP;
        }
        if (builder.bossDetected()) {
            return CombatState.BOSS;
        }
        if (builder.criticalHealth()) {
            return CombatState.CRITICAL_DANGER;
        }
        // Hostile count alone triggers intense combat, whether or not the player is engaged.
        if (builder.hostileCount() >= CommonConfig.MIN_MOBS_FOR_INTENSE.get()) {
            return CombatState.INTENSE_COMBAT;
        }
        // Needs both presence (combat flag or enough mobs) and engagement; e.g. 3 idle hostiles
        // that target nobody give TENSION instead.
        if ((builder.inCombat() || builder.hostileCount() >= CommonConfig.MIN_MOBS_FOR_BATTLE.get())
                && (builder.playerAttacking() || builder.playerRecentlyDamaged() || builder.targetingPlayerCount() > 0)) {
            return CombatState.LIGHT_COMBAT;
        }
        if (builder.hostileCount() > 0 || builder.targetingPlayerCount() > 0) {
            return CombatState.TENSION;
        }
        return CombatState.EXPLORATION;
    }

    public static MusicPriority priorityForState(CombatState state) {
        // A switch expression over the enum must cover every constant, so adding a state without a
        // mapping fails to compile.
        return switch (state) {
            case BOSS -> MusicPriority.BOSS;
            case PVP -> MusicPriority.PVP;
            case CRITICAL_DANGER -> MusicPriority.CRITICAL_DANGER;
            case INTENSE_COMBAT -> MusicPriority.INTENSE_COMBAT;
            case LIGHT_COMBAT -> MusicPriority.LIGHT_COMBAT;
            case TENSION -> MusicPriority.TENSION;
            case AMBIENT -> MusicPriority.AMBIENT;
            case VICTORY -> MusicPriority.VICTORY;
            case SCRIPTED -> MusicPriority.SCRIPTED;
            case MENU -> MusicPriority.MENU;
            case EXPLORATION -> MusicPriority.VANILLA;
        };
    }

    /**
     * Mutable input holder with chained setters; unset fields default to zero or false.
     */
    public static final class Builder {
        private boolean scripted;
        private int hostileCount;
        private int targetingPlayerCount;
        private boolean bossDetected;
        private boolean pvpActive;
        private boolean playerAttacking;
        private boolean playerRecentlyDamaged;
        private boolean criticalHealth;
        private boolean inCombat;
        private float intensityScore;
        private long gameTime;

        public Builder scripted(boolean scripted) {
            this.scripted = scripted;
            return this;
        }

        public Builder hostileCount(int hostileCount) {
            this.hostileCount = hostileCount;
            return this;
        }

        public Builder targetingPlayerCount(int targetingPlayerCount) {
            this.targetingPlayerCount = targetingPlayerCount;
            return this;
        }

        public Builder bossDetected(boolean bossDetected) {
            this.bossDetected = bossDetected;
            return this;
        }

        public Builder pvpActive(boolean pvpActive) {
            this.pvpActive = pvpActive;
            return this;
        }

        public Builder playerAttacking(boolean playerAttacking) {
            this.playerAttacking = playerAttacking;
            return this;
        }

        public Builder playerRecentlyDamaged(boolean playerRecentlyDamaged) {
            this.playerRecentlyDamaged = playerRecentlyDamaged;
            return this;
        }

        public Builder criticalHealth(boolean criticalHealth) {
            this.criticalHealth = criticalHealth;
            return this;
        }

        public Builder inCombat(boolean inCombat) {
            this.inCombat = inCombat;
            return this;
        }

        public Builder intensityScore(float intensityScore) {
            this.intensityScore = intensityScore;
            return this;
        }

        public Builder gameTime(long gameTime) {
            this.gameTime = gameTime;
            return this;
        }

        public boolean scripted() {
            return scripted;
        }

        public int hostileCount() {
            return hostileCount;
        }

        public int targetingPlayerCount() {
            return targetingPlayerCount;
        }

        public boolean bossDetected() {
            return bossDetected;
        }

        public boolean pvpActive() {
            return pvpActive;
        }

        public boolean playerAttacking() {
            return playerAttacking;
        }

        public boolean playerRecentlyDamaged() {
            return playerRecentlyDamaged;
        }

        public boolean criticalHealth() {
            return criticalHealth;
        }

        public boolean inCombat() {
            return inCombat;
        }
    }
}
