/*
 * Forces playback of a test track on demand and reports the outcome on the player's action bar. It
 * reloads track definitions, stops whatever is playing, picks a track and plays it through the
 * director's player. Reloading first means the choice reflects current resource and user-pack
 * data. Marking the track as current in the selector keeps the director and debug overlay in line
 * with what is heard.
 */
package com.norrenor.battlemusiccrescendo.client.music;

import com.norrenor.battlemusiccrescendo.BattleMusicCrescendo;
import com.norrenor.battlemusiccrescendo.client.audio.BattleMusicSoundHelper;
import com.norrenor.battlemusiccrescendo.common.config.CommonConfig;
import com.norrenor.battlemusiccrescendo.common.data.MusicTrackDefinition;
import com.norrenor.battlemusiccrescendo.common.data.MusicTrackRegistry;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Forces a test track to play.
 */
public final class BattleMusicTestPlayer {
    private static final ResourceLocation COMBAT_INTENSE =
            ResourceLocation.fromNamespaceAndPath(BattleMusicCrescendo.MODID, "combat_intense");

    private BattleMusicTestPlayer() {
    }

    public static void playTest(Minecraft minecraft) {
        if (minecraft.player == null) {
            return;
        }

        ResourceManager rm = minecraft.getResourceManager();
        if (rm != null) {
            MusicTrackRegistryClient.reloadAll(rm);
        }

        MusicDirector director = MusicDirector.get();
        director.musicPlayer().forceStop();

        // Prefer combat_intense first, then any track with a loaded clip
        Optional<MusicTrackDefinition> track = MusicTrackRegistry.get(COMBAT_INTENSE)
                .or(() -> MusicTrackRegistry.all().stream()
                        .filter(t -> BattleMusicSoundHelper.hasLoadedClip(t.sound()))
                        .findFirst());

        if (track.isEmpty()) {
            minecraft.player.displayClientMessage(
                    Component.translatable("battlemusiccrescendo.test.no_track"), true);
            return;
        }

        MusicTrackDefinition def = track.get();
        // combat_intense is taken whenever it is registered, even without a loaded clip, so this
        // check can still fail for it. The search for the first track with a loaded clip runs only
        // when combat_intense is absent.
        if (!BattleMusicSoundHelper.hasLoadedClip(def.sound())) {
            minecraft.player.displayClientMessage(
                    Component.translatable("battlemusiccrescendo.test.missing_sound", def.sound().toString()), true);
            return;
        }

        // A negative per-track fade means the configured default is used; zero or more is used as
        // given, so a value of 0 is kept rather than replaced.
        int fadeIn = def.fadeInTicks() >= 0 ? def.fadeInTicks() : CommonConfig.FADE_IN_TICKS.get();
        int fadeOut = def.fadeOutTicks() >= 0 ? def.fadeOutTicks() : CommonConfig.FADE_OUT_TICKS.get();
        director.musicPlayer().forcePlay(def, fadeIn, fadeOut);
        director.trackSelector().setCurrentTrack(def);

        minecraft.player.displayClientMessage(
                Component.translatable("battlemusiccrescendo.test.playing", def.id().toString(), def.sound().toString()), true);
    }
}
