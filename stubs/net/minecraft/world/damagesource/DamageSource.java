// Stand-in for the host (Minecraft): what caused damage (null entity for the environment).
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public record DamageSource(Entity entity) {
    public Entity getEntity() {
        return entity;
    }
}
