/*
 * Plays one UI sound at a time to preview music, at a user-set volume kept in [0, 1]. play stops
 * any earlier preview, resolves the id to a sound event and starts it. The shared active field
 * ties together play, stop and isPlaying, and all of them go through the client sound manager.
 */
package com.norrenor.battlemusiccrescendo.client.musicpack.editor;

import com.norrenor.battlemusiccrescendo.client.audio.BattleMusicSoundHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/**
 * UI preview playback (not gated by Battle Music Crescendo combat logic).
 */
public final class MusicPreviewPlayer {

    /**
     * The single preview currently owned here; null when nothing was started or it was stopped.
     */
    private static SoundInstance active;
    private static float previewVolume = 1f;

    private MusicPreviewPlayer() {}

    public static float previewVolume() {
        return previewVolume;
    }

    public static void setPreviewVolume(float volume) {
        // Keeps the stored volume in [0, 1]: for example 1.4 becomes 1 and -0.2 becomes 0.
        previewVolume = Math.clamp(volume, 0f, 1f);
    }

    /**
     * Steps by 0.1, rounded to the tenth so float drift cannot carry the last step past 1, and
     * wraps to silence after full volume.
     */
    public static void cyclePreviewVolume() {
        // From 0.3: 0.4 rounded stays 0.4; from 1.0: 1.1 exceeds 1 so the volume wraps to 0.
        float next = Math.round((previewVolume + 0.1f) * 10f) / 10f;
        if (next > 1f) {
            next = 0f;
        }
        previewVolume = next;
    }

    public static void play(ResourceLocation soundId) {
        // Stopped first so a new preview never overlaps the previous one, even when the id cannot
        // be resolved.
        stop();
        SoundEvent event = BattleMusicSoundHelper.resolveEvent(soundId);
        if (event == null) {
            return;
        }
        // Pitch 1.0; the volume is captured now, so later volume changes do not affect a sound
        // already playing.
        active = SimpleSoundInstance.forUI(event, 1.0F, previewVolume);
        Minecraft.getInstance().getSoundManager().play(active);
    }

    public static void stop() {
        if (active != null) {
            Minecraft.getInstance().getSoundManager().stop(active);
            active = null;
        }
    }

    public static boolean isPlaying() {
        // Also asks the sound manager, because a preview that ended by itself still leaves active
        // set.
        return active != null && Minecraft.getInstance().getSoundManager().isActive(active);
    }
}
