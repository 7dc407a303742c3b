/*
 * Declares the mod's music sound events in a deferred register, so each SoundEvent is built when
 * the sound-event registry is filled rather than at class load. Every constant goes through
 * register, which builds a variable-range SoundEvent whose id pairs the mod namespace with the
 * given path. The holders resolve only once SOUND_EVENTS has been registered with the mod event
 * bus.
 */
package com.norrenor.battlemusiccrescendo.common.registry;

import com.norrenor.battlemusiccrescendo.BattleMusicCrescendo;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * NeoForge deferred registration for music {@link SoundEvent}s.
 * <p>
 * Each sound id uses the battlemusiccrescendo namespace with the given path.
 */
public final class ModSounds {

    /**
     * This field must be declared before the holders, because static initializers run in textual
     * order. If it were declared below them, register would read a null field.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(Registries.SOUND_EVENT, BattleMusicCrescendo.MODID);

    public static final DeferredHolder<SoundEvent, SoundEvent> TENSION = register("music.tension");
    public static final DeferredHolder<SoundEvent, SoundEvent> COMBAT_LIGHT = register("music.combat_light");
    public static final DeferredHolder<SoundEvent, SoundEvent> COMBAT_INTENSE = register("music.combat_intense");
    public static final DeferredHolder<SoundEvent, SoundEvent> BOSS_DARK = register("music.boss_dark");
    public static final DeferredHolder<SoundEvent, SoundEvent> PVP = register("music.pvp");
    public static final DeferredHolder<SoundEvent, SoundEvent> VICTORY = register("music.victory");
    public static final DeferredHolder<SoundEvent, SoundEvent> DEFEAT = register("music.defeat");
    public static final DeferredHolder<SoundEvent, SoundEvent> AMBIENT_FOREST = register("music.ambient_forest");
    public static final DeferredHolder<SoundEvent, SoundEvent> MENU_TITLE = register("music.menu_title");

    private ModSounds() {
    }

    /**
     * The supplier delays creation until registration. The registry name and the sound id use the
     * same path, so "music.pvp" becomes the MODID namespace plus music.pvp.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> register(String path) {
        return SOUND_EVENTS.register(path,
                () -> SoundEvent.createVariableRangeEvent(
                        ResourceLocation.fromNamespaceAndPath(BattleMusicCrescendo.MODID, path)));
    }
}
