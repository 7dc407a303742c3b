// Stand-in for the host (Minecraft): the clips of one sound event whose .ogg files exist in the packs.
package net.minecraft.client.sounds;

import java.util.List;

import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.util.RandomSource;

public class WeighedSoundEvents {
    private final List<Sound> sounds;

    public WeighedSoundEvents(List<Sound> sounds) {
        this.sounds = List.copyOf(sounds);
    }

    /** A clip to play, or null when none of the event's .ogg files exists. */
    public Sound getSound(RandomSource random) {
        // This picks evenly and gives null when there are no clips, while the host picks by weight
        // and returns an empty sound.
        return sounds.isEmpty() ? null : sounds.get(random.nextInt(sounds.size()));
    }
}
