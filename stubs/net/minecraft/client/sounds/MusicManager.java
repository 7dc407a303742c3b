// Stand-in for the host (Minecraft): vanilla background music, which starts again a while after it is stopped.
package net.minecraft.client.sounds;

public class MusicManager {
    /**
     * This delay is fixed here, while the host draws each delay at random.
     */
    private static final int NEXT_SONG_DELAY = 100;

    private boolean playing;
    private int nextSongDelay = NEXT_SONG_DELAY;

    public void tick() {
        if (!playing && --nextSongDelay <= 0) {
            playing = true;
            System.out.println("[music] vanilla music starts");
        }
    }

    public void stopPlaying() {
        if (playing) {
            System.out.println("[music] vanilla music stopped");
        }
        playing = false;
        nextSongDelay = NEXT_SONG_DELAY;
    }

    public boolean isPlaying() {
        return playing;
    }
}
