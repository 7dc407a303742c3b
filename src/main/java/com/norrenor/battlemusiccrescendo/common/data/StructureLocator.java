/*
 * Finds a structure enclosing a block position, checking only structures named by the config's
 * structure source ids or by any loaded track's conditions, and returns that structure's id or
 * null. It reads MusicTrackRegistry, so until tracks are loaded only config-listed structures are
 * checked.
 */
package com.norrenor.battlemusiccrescendo.common.data;

import com.norrenor.battlemusiccrescendo.common.config.ConfigTrackOverrides;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** Detects which configured or track-referenced structure contains a given position. */
public final class StructureLocator {
    private StructureLocator() {}

    public static ResourceLocation findAt(ServerLevel level, BlockPos pos) {
        Registry<Structure> registry = level.registryAccess()
            .registryOrThrow(Registries.STRUCTURE);
        StructureManager manager = level.structureManager();

        // A set merges ids listed in both config and tracks; its iteration order is undefined, so
        // when several candidates enclose the position, which one is returned is not fixed.
        Set<ResourceLocation> candidates = new HashSet<>();

        ConfigTrackOverrides.structureSourceIds().forEach(id -> candidates.add(ResourceLocation.parse(id)));

        for (MusicTrackDefinition track : MusicTrackRegistry.all()) {
            candidates.addAll(track.conditions().structures());
        }

        for (ResourceLocation structureId : candidates) {
            Structure structure = registry.get(structureId);
            // Ids absent from this level's structure registry are skipped.
            if (structure == null) {
                continue;
            }
            StructureStart start = manager.getStructureAt(pos, structure);
            if (start != null && start.isValid()) {
                return structureId;
            }
        }
        return null;
    }
}
