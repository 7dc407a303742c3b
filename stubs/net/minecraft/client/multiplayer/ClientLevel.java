// Stand-in for the host (Minecraft): the client's copy of the world.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess, ResourceLocation biome) {
        super(dimension, registryAccess, biome);
    }

    @Override
    public boolean isClientSide() {
        return true;
    }
}
