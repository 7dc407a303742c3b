/*
 * Battle music sound on the music channel whose volume is recomputed every tick as the configured
 * battle volume times the fade multiplier. For example, a volume of 0.8 with a fade of 0.5 plays
 * at 0.4. Because it is recomputed each tick, config changes and fades take effect while the sound
 * is playing.
 */
package com.norrenor.battlemusiccrescendo.client.audio;

import com.norrenor.battlemusiccrescendo.client.config.ClientConfig;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * Vanilla music source with dynamic volume from config + fade controller.
 */
public final class BattleMusicSoundInstance extends AbstractTickableSoundInstance {

    private final java.util.function.DoubleSupplier fadeMultiplier;

    public BattleMusicSoundInstance(SoundEvent event, boolean loop, java.util.function.DoubleSupplier fadeMultiplier) {
        super(event, SoundSource.MUSIC, RandomSource.create());
        this.fadeMultiplier = fadeMultiplier;
        this.looping = loop;
        // A delay of zero makes the sound start as soon as it is submitted.
        this.delay = 0;
        // The volume is set at construction as well, so the first frame already uses the faded
        // level before any tick runs.
        this.volume = currentVolume();
    }

    @Override
    public void tick() {
        this.volume = currentVolume();
    }

    private float currentVolume() {
        double fade = fadeMultiplier != null ? fadeMultiplier.getAsDouble() : 1.0;
        return (float) (ClientConfig.BATTLE_VOLUME.get() * fade);
    }
}
