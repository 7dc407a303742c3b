/*
 * Shows a single centred column of buttons that edit common and client options in place, play a
 * test track, reload music JSON, open the music pack editor, and return to the previous screen.
 * Each click writes the new value straight into its config value and relabels its own button.
 * Nothing is written to disk until onClose saves both specs and restores the parent screen.
 */
package com.norrenor.battlemusiccrescendo.client.configscreen;

import com.norrenor.battlemusiccrescendo.client.config.ClientConfig;
import com.norrenor.battlemusiccrescendo.client.music.BattleMusicTestPlayer;
import com.norrenor.battlemusiccrescendo.client.music.MusicDirector;
import com.norrenor.battlemusiccrescendo.client.music.MusicTrackRegistryClient;
import com.norrenor.battlemusiccrescendo.client.musicpack.editor.MusicPackEditorScreen;
import com.norrenor.battlemusiccrescendo.common.config.CommonConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.resources.ResourceManager;

public class BattleMusicConfigScreen extends Screen {

    /**
     * Screen restored by onClose.
     */
    private final Screen parent;

    public BattleMusicConfigScreen(Screen parent) {
        super(Component.translatable("battlemusiccrescendo.config.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Buttons are 200 wide, centred, and stacked 24 pixels apart (a 20-pixel button plus a
        // 4-pixel gap), starting at y 40.
        int y = 40;
        int w = 200;
        int x = (this.width - w) / 2;

        // Each toggle flips the current value and rebuilds its label from the new value, so the
        // text matches the config after every click.
        this.addRenderableWidget(Button.builder(toggleLabel("enabled", CommonConfig.ENABLED.get()), btn -> {
            CommonConfig.ENABLED.set(!CommonConfig.ENABLED.get());
            btn.setMessage(toggleLabel("enabled", CommonConfig.ENABLED.get()));
        }).bounds(x, y, w, 20).build());

        y += 24;
        this.addRenderableWidget(Button.builder(Component.translatable("battlemusiccrescendo.config.volume",
                String.format("%.0f%%", ClientConfig.BATTLE_VOLUME.get() * 100.0D)), btn -> {
            // Steps of 0.1 wrap to 0 once past 1.0, so one press at the default 1.0 gives 0.0;
            // repeated additions can leave values such as 0.30000000000000004, which the %.0f
            // label shows as 30%.
            double next = ClientConfig.BATTLE_VOLUME.get() + 0.1D;
            if (next > 1.0D) {
                next = 0.0D;
            }
            ClientConfig.BATTLE_VOLUME.set(next);
            // Called after set, so the director is told only once the new value is stored.
            MusicDirector.get().refreshBattleVolume();
            btn.setMessage(Component.translatable("battlemusiccrescendo.config.volume", String.format("%.0f%%", next * 100.0D)));
        }).bounds(x, y, w, 20).build());

        y += 24;
        this.addRenderableWidget(Button.builder(Component.translatable("battlemusiccrescendo.config.detection_range",
                CommonConfig.DETECTION_RANGE.get()), btn -> {
            // Cycles 16, 24, and so on up to 128, then back to 16; for example, 128 gives 136,
            // which is over the cap, so 16. An off-step value such as 20 goes to 28 and keeps that
            // offset until it wraps.
            int next = CommonConfig.DETECTION_RANGE.get() + 8;
            if (next > 128) {
                next = 16;
            }
            CommonConfig.DETECTION_RANGE.set(next);
            btn.setMessage(Component.translatable("battlemusiccrescendo.config.detection_range", next));
        }).bounds(x, y, w, 20).build());

        y += 24;
        this.addRenderableWidget(Button.builder(Component.translatable("battlemusiccrescendo.config.boss_threshold",
                CommonConfig.BOSS_HEALTH_THRESHOLD.get()), btn -> {
            // Same kind of cycle in 50-point steps from 50 to 500; the label casts to int, so 50.0
            // shows as 50.
            double next = CommonConfig.BOSS_HEALTH_THRESHOLD.get() + 50.0D;
            if (next > 500.0D) {
                next = 50.0D;
            }
            CommonConfig.BOSS_HEALTH_THRESHOLD.set(next);
            btn.setMessage(Component.translatable("battlemusiccrescendo.config.boss_threshold", (int) next));
        }).bounds(x, y, w, 20).build());

        y += 24;
        this.addRenderableWidget(Button.builder(Component.translatable("battlemusiccrescendo.config.test_music"),
                btn -> BattleMusicTestPlayer.playTest(Minecraft.getInstance()))
                .bounds(x, y, w, 20).build());

        y += 24;
        this.addRenderableWidget(Button.builder(Component.translatable("battlemusiccrescendo.config.reload_json"),
                btn -> {
                    // Hands the client's current resource manager to the track registry's reload.
                    ResourceManager manager = Minecraft.getInstance().getResourceManager();
                    MusicTrackRegistryClient.reloadAll(manager);
                })
                .bounds(x, y, w, 20).build());

        y += 24;
        // The editor receives this screen as its parent.
        this.addRenderableWidget(Button.builder(Component.translatable("battlemusiccrescendo.musicpack.open_editor"),
                        btn -> Minecraft.getInstance().setScreen(new MusicPackEditorScreen(this)))
                .bounds(x, y, w, 20).build());

        y += 24;
        this.addRenderableWidget(Button.builder(toggleLabel("debug_overlay", ClientConfig.SHOW_DEBUG_OVERLAY.get()), btn -> {
            ClientConfig.SHOW_DEBUG_OVERLAY.set(!ClientConfig.SHOW_DEBUG_OVERLAY.get());
            btn.setMessage(toggleLabel("debug_overlay", ClientConfig.SHOW_DEBUG_OVERLAY.get()));
        }).bounds(x, y, w, 20).build());

        y += 24;
        this.addRenderableWidget(Button.builder(toggleLabel("menu_test_music", ClientConfig.MENU_TEST_MUSIC.get()), btn -> {
            ClientConfig.MENU_TEST_MUSIC.set(!ClientConfig.MENU_TEST_MUSIC.get());
            btn.setMessage(toggleLabel("menu_test_music", ClientConfig.MENU_TEST_MUSIC.get()));
        }).bounds(x, y, w, 20).build());

        y += 24;
        this.addRenderableWidget(Button.builder(toggleLabel("force_resource_reload", ClientConfig.FORCE_RESOURCE_RELOAD.get()), btn -> {
            ClientConfig.FORCE_RESOURCE_RELOAD.set(!ClientConfig.FORCE_RESOURCE_RELOAD.get());
            btn.setMessage(toggleLabel("force_resource_reload", ClientConfig.FORCE_RESOURCE_RELOAD.get()));
        }).bounds(x, y, w, 20).build());

        // A wider 32-pixel step sets the Done button apart from the option rows.
        y += 32;
        this.addRenderableWidget(Button.builder(Component.translatable("gui.done"), btn -> onClose())
                .bounds(x, y, w, 20).build());
    }

    /**
     * Builds a key such as battlemusiccrescendo.config.enabled, with the translated on or off text
     * as its argument.
     */
    private Component toggleLabel(String key, boolean enabled) {
        return Component.translatable("battlemusiccrescendo.config." + key,
                Component.translatable(enabled ? "options.on" : "options.off"));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The background is drawn first, then the title at y 16, then super draws the widgets on
        // top.
        this.renderBackground(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(this.font, this.title, this.width / 2, 16, 0xFFFFFF);
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        // Both specs are saved here, so edits made on this screen reach disk only when it closes,
        // through Done or any other path into onClose.
        CommonConfig.SPEC.save();
        ClientConfig.SPEC.save();
        this.minecraft.setScreen(this.parent);
    }
}
