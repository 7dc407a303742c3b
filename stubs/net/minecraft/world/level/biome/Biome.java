// Stand-in for the host (Minecraft): a biome, known by its id in the biome registry.
package net.minecraft.world.level.biome;

public final class Biome {
}
