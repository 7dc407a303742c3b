/*
 * Listens to the post-init event of every screen and, on the Options screen only, adds a button
 * that opens the music pack selection with that Options screen as its parent. The button copies
 * the size and position of the skin customization button, found by its label, and falls back to
 * fixed coordinates derived from the screen size when no such button is found.
 */
package com.norrenor.battlemusiccrescendo.client.musicpack;

import com.norrenor.battlemusiccrescendo.BattleMusicCrescendo;

import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Adds a "Music Packs" button to Minecraft's Options screen, placed above the skin
 * customization button when that button can be found.
 */
@EventBusSubscriber(modid = BattleMusicCrescendo.MODID, value = Dist.CLIENT)
public final class OptionsMusicPackButtonHook {
    /**
     * Both key spellings are tried in order, and the first matching button wins.
     */
    private static final List<Component> SKIN_CUSTOMIZATION_LABELS = List.of(
            Component.translatable("options.skinCustomisation"),
            Component.translatable("options.skinCustomization")
    );

    private OptionsMusicPackButtonHook() {
    }

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        Screen screen = event.getScreen();

        if (!(screen instanceof OptionsScreen options)) {
            return;
        }

        int width = 150;
        int height = 20;
        int x = options.width / 2 - 155;
        // Fallback is 155 pixels left of centre and 36 above a sixth of the height, e.g. a 480×270
        // screen gives x=85, y=9.
        int y = options.height / 6 - 36;

        Button skinButton = findSkinCustomizationButton(options);
        if (skinButton != null) {
            x = skinButton.getX();
            width = skinButton.getWidth();
            height = skinButton.getHeight();
            // Placed 4 pixels above the skin button at its size, e.g. a skin button at y=100 with
            // height 20 gives y=76.
            y = skinButton.getY() - height - 4;
        }

        event.addListener(Button.builder(
                        Component.translatable("battlemusiccrescendo.options.music_packs"),
                        btn -> MusicPackSelectionScreens.open(options)
                )
                .bounds(x, y, width, height)
                .build());
    }

    private static Button findSkinCustomizationButton(OptionsScreen options) {
        for (Component label : SKIN_CUSTOMIZATION_LABELS) {
            for (GuiEventListener child : options.children()) {
                // Translatable components compare by key and arguments, so a button showing the
                // same text as a literal component does not match.
                if (child instanceof Button button && button.getMessage().equals(label)) {
                    return button;
                }
            }
        }
        return null;
    }
}
