/*
 * Moves a volume multiplier linearly toward a clamped target over a set number of ticks. When no
 * crossfade ticks are left, the volume snaps to the target. For example, going from 1 to 0 over 4
 * ticks steps by 0.25 each tick: 0.75, 0.5, 0.25, 0.
 */
package com.norrenor.battlemusiccrescendo.client.audio;

/**
 * Simple linear volume crossfade.
 */
public final class AudioFadeController {

    private float currentVolume = 1f;
    private float targetVolume = 1f;
    private int crossfadeTicksRemaining;

    public void beginCrossfade(int ticks) {
        this.crossfadeTicksRemaining = Math.max(0, ticks);
    }

    public void setTargetVolume(float volume) {
        this.targetVolume = Math.clamp(volume, 0f, 1f);
    }

    public void tick() {
        if (crossfadeTicksRemaining > 0) {
            // Dividing the remaining gap by the remaining ticks keeps the steps even and lands
            // exactly on the target in the last tick.
            float step = (targetVolume - currentVolume) / crossfadeTicksRemaining;
            currentVolume = Math.clamp(currentVolume + step, 0f, 1f);
            crossfadeTicksRemaining--;
        } else {
            currentVolume = targetVolume;
        }
    }

    public float volumeMultiplier() {
        return currentVolume;
    }
}
