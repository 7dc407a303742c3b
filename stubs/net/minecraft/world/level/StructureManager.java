// Stand-in for the host (Minecraft): finds the placed structure around a position.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public final class StructureManager {
    private final ServerLevel level;

    public StructureManager(ServerLevel level) {
        this.level = level;
    }

    public StructureStart getStructureAt(BlockPos pos, Structure structure) {
        for (StructureStart start : level.structureStarts()) {
            // AABB.contains excludes the max edge, whereas Minecraft's structure bounding boxes
            // include it.
            if (start.structure() == structure && start.bounds().contains(pos.x(), pos.y(), pos.z())) {
                return start;
            }
        }
        return StructureStart.INVALID_START;
    }
}
