// Stand-in for the host (Minecraft): one placed structure and its bounds.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.world.phys.AABB;

public record StructureStart(Structure structure, AABB bounds) {
    public static final StructureStart INVALID_START = new StructureStart(null, null);

    public boolean isValid() {
        return structure != null;
    }
}
