// Stand-in for the host (Minecraft): the volume categories of sounds.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER,
    MUSIC
}
