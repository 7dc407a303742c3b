// Stand-in for the host (Minecraft): a player; attacking posts NeoForge's attack event.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

public class Player extends LivingEntity {
    private boolean creative;

    public Player(Level level) {
        super(EntityType.PLAYER, level);
    }

    public boolean isCreative() {
        return creative;
    }

    public void setCreative(boolean creative) {
        this.creative = creative;
    }

    public void attack(Entity target) {
        // Cancelling this event doesn't stop the hit here, unlike NeoForge; damage is always 1.
        NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target));
        if (target instanceof LivingEntity living) {
            living.hurt(new DamageSource(this), 1f);
        }
    }

    public void displayClientMessage(Component message, boolean actionBar) {
    }
}
