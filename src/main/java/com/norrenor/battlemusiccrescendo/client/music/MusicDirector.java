/*
 * Runs the music state machine once per client tick through tick, taking either a pre-game menu
 * path or an in-world path. In a world it gets a combat snapshot from ClientCombatDetector and
 * resolves it to a state and priority with PriorityResolver. It then asks TrackSelector for a
 * track and drives BattleMusicPlayer, crossfading when the track changes and stopping when calm.
 * Both paths end in finishTick, which updates vanilla music silencing and advances the player's
 * fades. The snapshot and last state persist across ticks for the debug overlay, and the selector
 * and player are handed out to the test command.
 */
package com.norrenor.battlemusiccrescendo.client.music;

import com.norrenor.battlemusiccrescendo.BattleMusicCrescendo;
import com.norrenor.battlemusiccrescendo.client.audio.AudioFadeController;
import com.norrenor.battlemusiccrescendo.client.audio.BattleMusicPlayer;
import com.norrenor.battlemusiccrescendo.client.audio.BattleMusicSoundHelper;
import com.norrenor.battlemusiccrescendo.client.audio.VanillaMusicController;
import com.norrenor.battlemusiccrescendo.client.audio.VanillaMusicSilencer;
import com.norrenor.battlemusiccrescendo.client.combat.ClientCombatDetector;
import com.norrenor.battlemusiccrescendo.client.config.ClientConfig;
import com.norrenor.battlemusiccrescendo.common.combat.CombatSnapshot;
import com.norrenor.battlemusiccrescendo.common.combat.CombatState;
import com.norrenor.battlemusiccrescendo.common.combat.MusicPriority;
import com.norrenor.battlemusiccrescendo.common.config.CommonConfig;
import com.norrenor.battlemusiccrescendo.common.data.MusicTrackDefinition;
import com.norrenor.battlemusiccrescendo.common.data.MusicTrackRegistry;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/**
 * Central client coordinator — ties together detection, priority, track selection, and playback.
 */
public final class MusicDirector {
    private static final MusicDirector INSTANCE = new MusicDirector();

    /**
     * Not final because onLogout swaps in a fresh resolver to drop the previous world's timing.
     */
    private PriorityResolver priorityResolver = new PriorityResolver();
    private final TrackSelector trackSelector = new TrackSelector();
    private final BattleMusicPlayer player = new BattleMusicPlayer();
    private final AudioFadeController fadeController = new AudioFadeController();
    private final VanillaMusicController vanillaController = new VanillaMusicController();

    private CombatSnapshot lastSnapshot = CombatSnapshot.calm(0L, null, null);
    private CombatState lastCombatState = CombatState.EXPLORATION;
    /**
     * Starts far in the past so the first victory check clears the cooldown: at game time 0 with a
     * cooldown of 600, 0 - (-1,000,000) is well above 600.
     */
    private long lastVictoryTick = -1_000_000L;
    /**
     * Combat flag from the previous tick; a change from true to false is what triggers victory
     * music.
     */
    private boolean wasInCombat;

    private MusicDirector() {
    }

    public static MusicDirector get() {
        return INSTANCE;
    }

    public void tick(Minecraft minecraft) {
        // While paused nothing runs, not even finishTick, so fades hold where they are.
        if (minecraft.isPaused()) {
            return;
        }

        if (minecraft.player == null) {
            tickTitleMenu(minecraft);
            return;
        }

        tickInWorld(minecraft);
    }

    /** Stops menu music once resources are ready while on a pre-game menu. */
    public void onResourcesReady() {
        Minecraft mc = Minecraft.getInstance();
        // Acts only with neither player nor level loaded. Besides stopping playback, it clears the
        // selector and resets the state so the next menu tick starts fresh.
        if (isPreGameMenu(mc)) {
            player.forceStop();
            trackSelector.clear();
            lastCombatState = CombatState.EXPLORATION;
        }
    }

    /**
     * Forgets the game times of the world being left: the next world's clock starts over, so its
     * state is recalculated from its own time (the detector's damage and attack marks go back to
     * their defaults too) and the victory cooldown does not carry over.
     */
    public void onLogout() {
        priorityResolver = new PriorityResolver();
        lastVictoryTick = -1_000_000L;
        wasInCombat = false;
        ClientCombatDetector.markDamaged(-1000L);
        ClientCombatDetector.markAttacking(-1000L);
    }

    private static boolean isPreGameMenu(Minecraft minecraft) {
        return minecraft.player == null && minecraft.level == null;
    }

    private void tickTitleMenu(Minecraft minecraft) {
        // With menu music disabled, or while a level is still loaded, menu music is faded out only
        // if this director started it, as shown by the MENU state.
        if (!ClientConfig.MENU_TEST_MUSIC.get()) {
            if (lastCombatState == CombatState.MENU) {
                player.stop(CommonConfig.FADE_OUT_TICKS.get());
                lastCombatState = CombatState.EXPLORATION;
            }
            finishTick(minecraft);
            return;
        }

        // Only real pre-game menus — not while a level is still loaded
        if (!isPreGameMenu(minecraft)) {
            if (lastCombatState == CombatState.MENU) {
                player.stop(CommonConfig.FADE_OUT_TICKS.get());
                lastCombatState = CombatState.EXPLORATION;
            }
            finishTick(minecraft);
            return;
        }

        Optional<MusicTrackDefinition> existing = MusicTrackRegistry.findMenuTrack("title")
                .filter(t -> BattleMusicSoundHelper.isPlayable(t.sound()));

        // Prefers a title track whose sound is playable, then falls back to any title track, so a
        // registered but unplayable one is still handed to the player.
        if (existing.isEmpty()) {
            existing = MusicTrackRegistry.findMenuTrack("title");
        }

        if (existing.isPresent()) {
            MusicTrackDefinition def = existing.get();
            if (!player.isSameTrack(def.id())) {
                int fadeIn = def.fadeInTicks() >= 0 ? def.fadeInTicks() : CommonConfig.FADE_IN_TICKS.get();
                int fadeOut = def.fadeOutTicks() >= 0 ? def.fadeOutTicks() : CommonConfig.FADE_OUT_TICKS.get();
                fadeController.beginCrossfade(CommonConfig.CROSSFADE_TICKS.get());
                player.play(def, fadeIn, fadeOut);
                if (CommonConfig.isDebugEnabled()) {
                    BattleMusicCrescendo.LOGGER.info("Menu music: {} -> {}", def.id(), def.sound());
                }
            }
            // The state becomes MENU only once the player reports playback. As a result, the stop
            // branches fade out only music that actually began.
            if (player.isPlaying()) {
                lastCombatState = CombatState.MENU;
            }
        } else if (lastCombatState == CombatState.MENU) {
            player.stop(CommonConfig.FADE_OUT_TICKS.get());
            lastCombatState = CombatState.EXPLORATION;
        }

        finishTick(minecraft);
    }

    private void tickInWorld(Minecraft minecraft) {
        LocalPlayer localPlayer = minecraft.player;
        CombatSnapshot snapshot = ClientCombatDetector.detect(localPlayer);
        lastSnapshot = snapshot;

        // The resolver is given the world's game time, which is why onLogout replaces it before
        // another world's clock starts over.
        PriorityResolver.ResolvedMusic resolved = priorityResolver.resolve(snapshot, localPlayer.level().getGameTime());
        Optional<MusicTrackDefinition> selected = trackSelector.select(resolved);

        // When nothing fits calm exploration, ambient tracks are tried. The resolution switches to
        // AMBIENT only if one is found, so lastCombatState is set to AMBIENT only together with a
        // track.
        if (selected.isEmpty() && resolved.state() == CombatState.EXPLORATION && !isCombatState(resolved.state())) {
            selected = trackSelector.select(
                    new PriorityResolver.ResolvedMusic(CombatState.AMBIENT, MusicPriority.AMBIENT, snapshot));
            if (selected.isPresent()) {
                resolved = new PriorityResolver.ResolvedMusic(CombatState.AMBIENT, MusicPriority.AMBIENT, snapshot);
            }
        }

        boolean inCombat = isCombatState(resolved.state());

        // Checked before wasInCombat is updated, so only the tick that leaves combat calls
        // tryVictory. Since TENSION counts as combat, easing out of tension also qualifies.
        if (wasInCombat && !inCombat) {
            tryVictory(localPlayer.level().getGameTime());
        }
        wasInCombat = inCombat;

        if (CommonConfig.VANILLA_MUSIC_FADE_BACK.get()) {
            // Vanilla music is held back during combat and also whenever this player is sounding,
            // even in a calm state.
            vanillaController.update(inCombat || player.isPlaying());
        }

        if (selected.isPresent()) {
            MusicTrackDefinition track = selected.get();
            if (!player.isSameTrack(track.id())) {
                // A negative per-track fade means the config default is used; for example,
                // fadeInTicks of -1 becomes FADE_IN_TICKS, while 0 stays 0.
                int fadeIn = track.fadeInTicks() >= 0 ? track.fadeInTicks() : CommonConfig.FADE_IN_TICKS.get();
                int fadeOut = track.fadeOutTicks() >= 0 ? track.fadeOutTicks() : CommonConfig.FADE_OUT_TICKS.get();
                fadeController.beginCrossfade(CommonConfig.CROSSFADE_TICKS.get());
                player.play(track, fadeIn, fadeOut);
            }
            lastCombatState = resolved.state();
        } else if (!inCombat) {
            player.stop(CommonConfig.FADE_OUT_TICKS.get());
            trackSelector.clear();
            lastCombatState = CombatState.EXPLORATION;
        }

        finishTick(minecraft);
    }

    private void finishTick(Minecraft minecraft) {
        // Reached at the end of every unpaused path, so silencing and fade progress keep advancing
        // in both the menu and world branches.
        VanillaMusicSilencer.tick(minecraft, player.isPlaying());
        player.tick(fadeController);
    }

    private void tryVictory(long gameTime) {
        if (!CommonConfig.VICTORY_MUSIC.get()) {
            return;
        }
        // Victory is skipped if fewer than VICTORY_COOLDOWN_TICKS have passed since the last one.
        // lastVictoryTick moves only when a victory track is found, so a failed lookup does not
        // start the cooldown.
        if (gameTime - lastVictoryTick < CommonConfig.VICTORY_COOLDOWN_TICKS.get()) {
            return;
        }

        Optional<MusicTrackDefinition> victory = trackSelector.select(
                new PriorityResolver.ResolvedMusic(CombatState.VICTORY, MusicPriority.VICTORY, lastSnapshot));

        victory.ifPresent(track -> {
            // Victory one-shots use the configured fades, not the track's own values.
            player.playOneShot(track, CommonConfig.FADE_IN_TICKS.get(), CommonConfig.FADE_OUT_TICKS.get());
            lastVictoryTick = gameTime;
            if (CommonConfig.isDebugEnabled()) {
                BattleMusicCrescendo.LOGGER.info("Victory music triggered: {}", track.id());
            }
        });
    }

    private static boolean isCombatState(CombatState state) {
        return switch (state) {
            case LIGHT_COMBAT, INTENSE_COMBAT, BOSS, CRITICAL_DANGER, PVP, TENSION -> true;
            default -> false;
        };
    }

    public CombatSnapshot lastSnapshot() {
        return lastSnapshot;
    }

    public CombatState lastCombatState() {
        return lastCombatState;
    }

    public TrackSelector trackSelector() {
        return trackSelector;
    }

    public BattleMusicPlayer musicPlayer() {
        return player;
    }

    public void refreshBattleVolume() {
        fadeController.setTargetVolume(1.0f);
    }
}
