/*
 * Lists the gameplay states, each with a short key for debug output.
 */
package com.norrenor.battlemusiccrescendo.common.combat;

/**
 * Gameplay states that drive Battle Music Crescendo playback.
 */
public enum CombatState {
    EXPLORATION("calm"),
    TENSION("tension"),
    LIGHT_COMBAT("combat"),
    INTENSE_COMBAT("intense"),
    BOSS("boss"),
    PVP("pvp"),
    VICTORY("victory"),
    CRITICAL_DANGER("danger"),
    AMBIENT("ambient"),
    MENU("menu"),
    SCRIPTED("scripted");

    /**
     * Short text form used instead of the constant name, e.g. LIGHT_COMBAT gives "combat".
     */
    private final String debugKey;

    CombatState(String debugKey) {
        this.debugKey = debugKey;
    }

    public String debugKey() {
        return debugKey;
    }
}
