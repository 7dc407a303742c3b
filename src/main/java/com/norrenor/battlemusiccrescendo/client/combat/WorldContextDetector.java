package com.norrenor.battlemusiccrescendo.client.combat;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

/**
 * Client-side biome + optional server structure enrichment.
 */
public final class WorldContextDetector {

    private static final int SCAN_INTERVAL_TICKS = 40;
    private static long lastScanTick = -1000L;
    private static ResourceLocation cachedBiome;

    private WorldContextDetector() {
    }

    /**
     * Returns a biome that may be up to 40 ticks stale. It can be null before the first scan
     * succeeds.
     */
    public static ResourceLocation biome(LocalPlayer player) {
        refreshBiomeIfNeeded(player);
        return cachedBiome;
    }

    /**
     * There is no client-side structure lookup, so this is null unless a server payload less than
     * 2 seconds old names a structure.
     */
    public static ResourceLocation structure(LocalPlayer player) {
        return ClientCombatContext.serverStructure();
    }

    private static void refreshBiomeIfNeeded(LocalPlayer player) {
        long now = player.level().getGameTime();
        // The -1000 starting value forces a scan on the first call. If game time moves backwards,
        // for example on a world change, the biome is scanned again at once.
        if (now >= lastScanTick && now - lastScanTick < SCAN_INTERVAL_TICKS) {
            return;
        }
        lastScanTick = now;
        Holder<Biome> holder = player.level().getBiome(player.blockPosition());
        // The biome id is resolved through the level's registry access, so biomes from datapacks
        // resolve too.
        cachedBiome = player.level().registryAccess().registryOrThrow(Registries.BIOME).getKey(holder.value());
    }
}
