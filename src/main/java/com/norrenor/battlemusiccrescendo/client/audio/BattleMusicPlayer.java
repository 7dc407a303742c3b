/*
 * Plays one battle track at a time through the vanilla sound manager and fades it out. Play and
 * forcePlay go through startPlayback, which stops any old sound and creates a
 * BattleMusicSoundInstance. That instance reads its fade multiplier from the controller handed in
 * by tick. Stop starts a fade-out, and each later tick counts it down and drives the controller's
 * target to silence. When the count reaches zero, the sound stops and the target is reset to full
 * volume. Tick also clears state once a one-shot sound ends.
 */
package com.norrenor.battlemusiccrescendo.client.audio;

import com.norrenor.battlemusiccrescendo.BattleMusicCrescendo;
import com.norrenor.battlemusiccrescendo.common.data.MusicTrackDefinition;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;

/**
 * Plays battle music via vanilla SoundEngine + registered sound events.
 */
public final class BattleMusicPlayer {

    private SoundInstance activeInstance;
    private ResourceLocationTrack currentTrackId;
    /**
     * Holds the last missing sound id that was logged, so a sound that stays missing is warned
     * about once rather than on every retry.
     */
    private net.minecraft.resources.ResourceLocation lastWarnedSound;
    private int fadeOutTicksRemaining;
    private boolean oneShot;
    /**
     * This is null until the first tick. Until then, the sound instance's supplier reports full
     * volume.
     */
    private AudioFadeController fadeController;

    public void play(MusicTrackDefinition track, int fadeInTicks, int fadeOutTicks) {
        if (isSameTrackPlaying(track.id())) {
            return;
        }
        startPlayback(track);
    }

    /** Restarts playback even if the same track is already playing. */
    public void forcePlay(MusicTrackDefinition track, int fadeInTicks, int fadeOutTicks) {
        forceStop();
        startPlayback(track);
    }

    /** Stops immediately, ignoring any pending fade-out. */
    public void forceStop() {
        fadeOutTicksRemaining = 0;
        // Clearing the warned id allows the missing-sound warning to be logged again on the next
        // attempt.
        lastWarnedSound = null;
        stopImmediate();
    }

    private void startPlayback(MusicTrackDefinition track) {
        net.minecraft.resources.ResourceLocation trackId = track.id();
        // A track that is already sounding is left untouched, so repeated calls with the same
        // track do not restart it.
        if (isSameTrackPlaying(trackId)) {
            return;
        }
        stopImmediate();
        net.minecraft.resources.ResourceLocation soundId = track.sound();
        if (!BattleMusicSoundHelper.isPlayable(soundId)) {
            if (!soundId.equals(lastWarnedSound)) {
                lastWarnedSound = soundId;
                BattleMusicCrescendo.LOGGER.warn(
                        "Sound {} for track {} not loaded — select ExamplePack, reload resources, check sounds.json + .ogg",
                        soundId, track.id());
            }
            // When the sound is missing, the track id is recorded but no instance is made.
            // isSameTrackPlaying therefore stays false, and the next call tries again.
            currentTrackId = new ResourceLocationTrack(track.id());
            return;
        }
        lastWarnedSound = null;
        SoundEvent event = BattleMusicSoundHelper.resolveEvent(soundId);
        if (event == null) {
            currentTrackId = new ResourceLocationTrack(track.id());
            return;
        }
        // The volume supplier reads the field rather than a captured controller, so it follows
        // whatever controller the latest tick supplied.
        activeInstance = new BattleMusicSoundInstance(event, track.loop(), () -> {
            if (fadeController == null) {
                return 1.0D;
            }
            return fadeController.volumeMultiplier();
        });
        net.minecraft.client.Minecraft.getInstance().getSoundManager().play(activeInstance);
        currentTrackId = new ResourceLocationTrack(track.id());
        // The one-shot flag is set from the track's loop setting, so a non-looping track is
        // cleared in tick once the sound manager reports it has ended.
        oneShot = !track.loop();
        fadeOutTicksRemaining = 0;
    }

    public void playOneShot(MusicTrackDefinition track, int fadeInTicks, int fadeOutTicks) {
        this.oneShot = true;
        play(track, fadeInTicks, fadeOutTicks);
    }

    public void stop(int fadeOutTicks) {
        if (activeInstance == null) {
            return;
        }
        // A fade-out counts down in tick while the fade controller steps the volume down to
        // silence over the same ticks; zero or a negative value stops at once. A fade-out under
        // way keeps its count, and a one-shot plays out, unless stopped at once.
        if (fadeOutTicks > 0 && (fadeOutTicksRemaining > 0 || oneShot)) {
            return;
        }
        // Worked example of a 20-tick stop: the controller and the counter both count 20 ticks,
        // the volume reaches 0 on the twentieth tick, and the sound stops on that same tick.
        this.fadeOutTicksRemaining = fadeOutTicks;
        if (fadeOutTicks <= 0) {
            stopImmediate();
        } else if (fadeController != null) {
            fadeController.beginCrossfade(fadeOutTicks);
        }
    }

    public void tick(AudioFadeController fadeController) {
        this.fadeController = fadeController;
        // The controller steps before the target is changed, so a target set lower in this method
        // first takes effect on the next tick.
        fadeController.tick();
        if (fadeOutTicksRemaining <= 0) {
            fadeController.setTargetVolume(1f);
        }
        if (fadeOutTicksRemaining > 0) {
            fadeOutTicksRemaining--;
            fadeController.setTargetVolume(0f);
            if (fadeOutTicksRemaining == 0) {
                stopImmediate();
                // The target returns to full volume after stopping. On the next tick no crossfade
                // remains, so the volume snaps to 1, ready for the next track.
                fadeController.setTargetVolume(1f);
            }
        }
        if (oneShot && activeInstance != null) {
            net.minecraft.client.sounds.SoundManager manager =
                    net.minecraft.client.Minecraft.getInstance().getSoundManager();
            // A one-shot that finished on its own is forgotten here, so isPlaying and isSameTrack
            // report false and the track can be played again.
            if (!manager.isActive(activeInstance)) {
                activeInstance = null;
                currentTrackId = null;
            }
        }
    }

    private void stopImmediate() {
        if (activeInstance != null) {
            net.minecraft.client.Minecraft.getInstance().getSoundManager().stop(activeInstance);
            activeInstance = null;
            currentTrackId = null;
        }
    }

    public boolean isPlaying() {
        return activeInstance != null
                && net.minecraft.client.Minecraft.getInstance().getSoundManager().isActive(activeInstance);
    }

    public boolean isSameTrack(net.minecraft.resources.ResourceLocation trackId) {
        return isSameTrackPlaying(trackId);
    }

    private boolean isSameTrackPlaying(net.minecraft.resources.ResourceLocation trackId) {
        // The sound manager must still report the instance as active. A sound that ended or was
        // stopped elsewhere therefore no longer counts as the same track.
        return currentTrackId != null
                && currentTrackId.id().equals(trackId)
                && activeInstance != null
                && net.minecraft.client.Minecraft.getInstance().getSoundManager().isActive(activeInstance);
    }

    private record ResourceLocationTrack(net.minecraft.resources.ResourceLocation id) {}
}
