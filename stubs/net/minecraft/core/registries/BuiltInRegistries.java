// Stand-in for the host (Minecraft): the registries that mods fill at start-up.
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;

public final class BuiltInRegistries {
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>(Registries.SOUND_EVENT);
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(Registries.ENTITY_TYPE);
    public static final List<Registry<?>> ALL = List.of(SOUND_EVENT, ENTITY_TYPE);

    private BuiltInRegistries() {
    }
}
