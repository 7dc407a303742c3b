// Stand-in for the host (Minecraft): an entity with health that posts NeoForge's damage event when hurt on the server.
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

public abstract class LivingEntity extends Entity {
    private final float maxHealth;
    private float health;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.maxHealth = type.getDefaultMaxHealth();
        this.health = maxHealth;
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.clamp(health, 0f, maxHealth);
    }

    public float getMaxHealth() {
        return maxHealth;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0f;
    }

    /** Damage is dealt on the logical server only; a client-side entity is not hurt. */
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide() || !isAlive() || amount <= 0f) {
            return false;
        }
        // The full amount is taken; no armor or invulnerability, unlike Minecraft.
        setHealth(health - amount);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, amount));
        return true;
    }
}
