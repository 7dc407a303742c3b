/*
 * Ranks music priorities by integer weight; a higher weight takes over from a lower one.
 */
package com.norrenor.battlemusiccrescendo.common.combat;

/**
 * Music priority ladder (higher weight wins).
 */
public enum MusicPriority {
    VANILLA(0),
    AMBIENT(10),
    TENSION(20),
    LIGHT_COMBAT(30),
    INTENSE_COMBAT(40),
    CRITICAL_DANGER(50),
    BOSS(60),
    PVP(70),
    SCRIPTED(80),
    VICTORY(90),
    MENU(95);

    private final int weight;

    MusicPriority(int weight) {
        this.weight = weight;
    }

    public int weight() {
        return weight;
    }

    /**
     * Strict comparison: equal weights never beat each other, so an equal-priority track does not
     * displace the current one.
     */
    public boolean beats(MusicPriority other) {
        return this.weight > other.weight;
    }
}
