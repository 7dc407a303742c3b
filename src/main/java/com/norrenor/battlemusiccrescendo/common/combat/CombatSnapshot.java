/*
 * Immutable record describing one moment of combat: the chosen state and music priority, the
 * score, counts and flags behind them, location, nearby entity types, time, and whether the server
 * supplied it. calm builds the no-combat default.
 */
package com.norrenor.battlemusiccrescendo.common.combat;

import java.util.Collections;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public record CombatSnapshot(
        CombatState state,
        MusicPriority priority,
        float intensityScore,
        int hostileCount,
        int targetingPlayerCount,
        boolean bossDetected,
        boolean pvpActive,
        boolean playerAttacking,
        boolean playerRecentlyDamaged,
        boolean criticalHealth,
        boolean inCombat,
        ResourceLocation dimension,
        ResourceLocation biome,
        ResourceLocation structure,
        Set<ResourceLocation> nearbyEntityTypes,
        long gameTime,
        boolean fromServer
) {
    /**
     * Defaults for a quiet moment: exploration state, vanilla priority, zero counts, all flags
     * false, no structure (null), an empty entity-type set, and marked as not from the server.
     */
    public static CombatSnapshot calm(long gameTime, ResourceLocation dimension, ResourceLocation biome) {
        return new CombatSnapshot(
                CombatState.EXPLORATION,
                MusicPriority.VANILLA,
                0f,
                0,
                0,
                false,
                false,
                false,
                false,
                false,
                false,
                dimension,
                biome,
                null,
                Collections.emptySet(),
                gameTime,
                false
        );
    }
}
