/*
 * Draws a text panel of music-system state on the HUD after each GUI render. It pulls the latest
 * combat snapshot, resolved state, selected track and playback flag from the MusicDirector
 * singleton and changes none of that state. The panel appears only when the client overlay option
 * or the common debug option is on, a player exists and the GUI is not hidden. Its position comes
 * from the configured X and Y.
 */
package com.norrenor.battlemusiccrescendo.client.gui;

import com.norrenor.battlemusiccrescendo.BattleMusicCrescendo;
import com.norrenor.battlemusiccrescendo.client.audio.BattleMusicSoundHelper;
import com.norrenor.battlemusiccrescendo.client.config.ClientConfig;
import com.norrenor.battlemusiccrescendo.client.music.MusicDirector;
import com.norrenor.battlemusiccrescendo.common.combat.CombatSnapshot;
import com.norrenor.battlemusiccrescendo.common.config.CommonConfig;
import com.norrenor.battlemusiccrescendo.common.data.MusicTrackDefinition;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * Optional HUD overlay showing current combat state and selected track.
 */
@EventBusSubscriber(modid = BattleMusicCrescendo.MODID, value = Dist.CLIENT)
public final class DebugOverlay {
    private DebugOverlay() {
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        // Either flag is enough to show the panel; both must be off for it to be skipped.
        if (!ClientConfig.SHOW_DEBUG_OVERLAY.get() && !CommonConfig.DEBUG.get()) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        // With the GUI hidden the panel is suppressed along with the rest of the HUD text.
        if (mc.player == null || mc.options.hideGui) {
            return;
        }

        GuiGraphics graphics = event.getGuiGraphics();
        int x = ClientConfig.OVERLAY_X.get();
        int y = ClientConfig.OVERLAY_Y.get();
        // Each draw uses line++ so rows sit 10 pixels apart: the title at y, the next row at y +
        // 10, and so on. The optional disabled warning pushes every later row down by one.
        int line = 0;

        CombatSnapshot snap = MusicDirector.get().lastSnapshot();
        MusicTrackDefinition track = MusicDirector.get().trackSelector().currentTrack();

        draw(graphics, x, y + line++ * 10, "BMC Debug");
        if (!CommonConfig.ENABLED.get()) {
            draw(graphics, x, y + line++ * 10, "!! MOD DISABLED (enabled=false in config) !!", 0xFF5555);
        }
        draw(graphics, x, y + line++ * 10, "State: " + MusicDirector.get().lastCombatState().debugKey());
        draw(graphics, x, y + line++ * 10, "Priority: " + snap.priority().name());
        draw(graphics, x, y + line++ * 10, "Track: " + (track != null ? track.id() : "none"));
        if (track != null) {
            // When the track's sound has no loaded clip, the row gets a hint appended and is drawn
            // in the warning color instead of white.
            boolean clips = BattleMusicSoundHelper.hasLoadedClip(track.sound());
            draw(graphics, x, y + line++ * 10, "Sound: " + track.sound() + (clips ? "" : " (NO .ogg \u2014 select ExamplePack)"), clips ? 0xFFFFFF : 0xFFAA00);
        } else {
            draw(graphics, x, y + line++ * 10, "Sound: none");
        }
        draw(graphics, x, y + line++ * 10, "Enemies: " + snap.hostileCount());
        draw(graphics, x, y + line++ * 10, "Boss: " + snap.bossDetected());
        draw(graphics, x, y + line++ * 10, "Intensity: " + String.format("%.1f", snap.intensityScore()));
        draw(graphics, x, y + line++ * 10, "Biome: " + (snap.biome() != null ? snap.biome() : "none"));
        draw(graphics, x, y + line++ * 10, "Structure: " + (snap.structure() != null ? snap.structure() : "none"));
        draw(graphics, x, y + line++ * 10, "Source: " + (snap.fromServer() ? "server" : "client"));
        draw(graphics, x, y + line++ * 10, "Playing: " + MusicDirector.get().musicPlayer().isPlaying());
    }

    private static void draw(GuiGraphics graphics, int x, int y, String text) {
        draw(graphics, x, y, text, 0xFFFFFF);
    }

    /**
     * All text goes through this overload with the drop shadow on; the four-argument form defaults
     * to white.
     */
    private static void draw(GuiGraphics graphics, int x, int y, String text, int color) {
        graphics.drawString(Minecraft.getInstance().font, text, x, y, color, true);
    }
}
