// Stand-in for the host (Minecraft): a world with game time, a dimension, a biome and its entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.AABB;

public abstract class Level {
    private static final ResourceKey<Registry<Level>> DIMENSION =
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("dimension"));
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    /**
     * Entities sit in one flat list that each query scans in full, not in Minecraft's chunk
     * sections.
     */
    private final List<Entity> entities = new ArrayList<>();
    private ResourceLocation biome;
    private long gameTime;

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, ResourceLocation biome) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.biome = biome;
    }

    public abstract boolean isClientSide();

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void tickTime() {
        gameTime++;
    }

    public void setBiome(ResourceLocation biome) {
        this.biome = biome;
    }

    /** The whole level has one biome; its holder comes from the level's biome registry. */
    public Holder<Biome> getBiome(BlockPos pos) {
        Registry<Biome> biomes = registryAccess.registryOrThrow(Registries.BIOME);
        Biome value = biomes.get(biome);
        // An unknown biome id is registered on the spot here, whereas in Minecraft biomes come
        // from data and a level never adds one.
        if (value == null) {
            value = biomes.register(biome, new Biome());
        }
        return biomes.wrapAsHolder(value);
    }

    public void addFreshEntity(Entity entity) {
        entity.setLevel(this);
        entities.add(entity);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (!entity.isRemoved() && type.isInstance(entity) && entity.getBoundingBox().intersects(box)
                    && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }
}
