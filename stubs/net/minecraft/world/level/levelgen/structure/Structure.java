// Stand-in for the host (Minecraft): a structure, known by its id in the structure registry.
package net.minecraft.world.level.levelgen.structure;

public final class Structure {
}
