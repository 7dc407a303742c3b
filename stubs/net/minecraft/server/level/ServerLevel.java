// Stand-in for the host (Minecraft): the server's world, with the structures placed in it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;

/**
 * Structures go into one flat list on request, an unknown id being registered on the spot; the
 * game generates them per chunk from a fixed registry.
 */
public class ServerLevel extends Level {
    private final List<StructureStart> structureStarts = new ArrayList<>();
    private final StructureManager structureManager = new StructureManager(this);

    public ServerLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess, ResourceLocation biome) {
        super(dimension, registryAccess, biome);
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    /** Places a structure of the given id within the bounds (world generation's result). */
    public void placeStructure(ResourceLocation id, AABB bounds) {
        Registry<Structure> structures = registryAccess().registryOrThrow(Registries.STRUCTURE);
        Structure structure = structures.get(id);
        if (structure == null) {
            structure = structures.register(id, new Structure());
        }
        structureStarts.add(new StructureStart(structure, bounds));
    }

    public List<StructureStart> structureStarts() {
        return structureStarts;
    }
}
