package com.norrenor.battlemusiccrescendo.client.audio;

import com.norrenor.battlemusiccrescendo.client.config.ClientConfig;
import com.norrenor.battlemusiccrescendo.common.config.CommonConfig;

import net.minecraft.sounds.SoundSource;

/**
 * Tracks whether vanilla music should be turned down during combat.
 */
public final class VanillaMusicController {

    private boolean combatActive;

    public void update(boolean inCombat) {
        // The combat state is only updated while both settings are on; otherwise the last value is
        // kept.
        if (!ClientConfig.MUTE_VANILLA_DURING_COMBAT.get() || !CommonConfig.VANILLA_MUSIC_FADE_BACK.get()) {
            return;
        }
        this.combatActive = inCombat;
    }

    /** Volume multiplier for vanilla music while combat music is active (0–1). */
    public float vanillaMusicVolumeMultiplier() {
        // During combat vanilla music plays at 15% of its normal volume.
        return combatActive ? 0.15f : 1.0f;
    }

    public SoundSource affectedSource() {
        return SoundSource.MUSIC;
    }
}
