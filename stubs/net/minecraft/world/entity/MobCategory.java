// Stand-in for the host (Minecraft): the spawn categories of entity types.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER,
    MISC
}
