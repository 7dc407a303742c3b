// Stand-in for the host (Minecraft): entity types with their category, size and default max health.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;

public final class EntityType<T extends Entity> {
    public static final EntityType<Mob> ZOMBIE = register("zombie", MobCategory.MONSTER, 0.6f, 1.95f, 20f);
    public static final EntityType<Mob> SKELETON = register("skeleton", MobCategory.MONSTER, 0.6f, 1.99f, 20f);
    public static final EntityType<Mob> WITHER = register("wither", MobCategory.MONSTER, 0.9f, 3.5f, 300f);
    public static final EntityType<Player> PLAYER = register("player", MobCategory.MISC, 0.6f, 1.8f, 20f);

    static {
        // Here the tag is bound to SKELETON alone; in Minecraft it is loaded from data and holds
        // other skeleton kinds too.
        BuiltInRegistries.ENTITY_TYPE.bindTag(
                TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace("skeletons")), SKELETON);
    }

    private final MobCategory category;
    private final float width;
    private final float height;
    private final float maxHealth;

    public EntityType(MobCategory category, float width, float height, float maxHealth) {
        this.category = category;
        this.width = width;
        this.height = height;
        this.maxHealth = maxHealth;
    }

    private static <T extends Entity> EntityType<T> register(String name, MobCategory category, float width, float height, float maxHealth) {
        return BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace(name),
                new EntityType<>(category, width, height, maxHealth));
    }

    public MobCategory getCategory() {
        return category;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /**
     * Max health is held on the type here; in Minecraft it comes from each entity's attributes.
     */
    public float getDefaultMaxHealth() {
        return maxHealth;
    }
}
