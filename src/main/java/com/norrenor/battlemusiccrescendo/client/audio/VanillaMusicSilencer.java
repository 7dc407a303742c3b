/*
 * Halts vanilla background music while mod music is active and the mute option is on. Calling it
 * on every tick stops any vanilla track that starts again.
 */
package com.norrenor.battlemusiccrescendo.client.audio;

import com.norrenor.battlemusiccrescendo.client.config.ClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.sounds.MusicManager;

public final class VanillaMusicSilencer {
    private VanillaMusicSilencer() {}

    public static void tick(Minecraft minecraft, boolean modMusicActive) {
        if (!modMusicActive || !ClientConfig.MUTE_VANILLA_DURING_COMBAT.get()) {
            return;
        }
        MusicManager musicManager = minecraft.getMusicManager();
        musicManager.stopPlaying();
    }
}
