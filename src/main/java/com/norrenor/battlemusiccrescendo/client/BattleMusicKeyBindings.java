/*
 * Declares the mod's three key mappings under one category, registers them at key-registration
 * time and polls them on every client tick. The config key opens the settings screen and the debug
 * key flips the overlay setting, then confirms the new state in the action bar. The test key
 * starts a test track and is unbound by default.
 */
package com.norrenor.battlemusiccrescendo.client;

import com.norrenor.battlemusiccrescendo.BattleMusicCrescendo;
import com.norrenor.battlemusiccrescendo.client.config.ClientConfig;
import com.norrenor.battlemusiccrescendo.client.configscreen.BattleMusicConfigScreen;
import com.norrenor.battlemusiccrescendo.client.music.BattleMusicTestPlayer;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = BattleMusicCrescendo.MODID, value = Dist.CLIENT)
public final class BattleMusicKeyBindings {

    private static final String CATEGORY = "key.categories.battlemusiccrescendo";

    public static final KeyMapping OPEN_CONFIG = new KeyMapping(
            "key.battlemusiccrescendo.open_config",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_B,
            CATEGORY
    );

    public static final KeyMapping TOGGLE_DEBUG = new KeyMapping(
            "key.battlemusiccrescendo.toggle_debug",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_F8,
            CATEGORY
    );

    /**
     * A key code of -1 is GLFW's unknown key, so the player must assign this mapping before it
     * does anything.
     */
    public static final KeyMapping TEST_MUSIC = new KeyMapping(
            "key.battlemusiccrescendo.test_music",
            InputConstants.Type.KEYSYM,
            -1,
            CATEGORY
    );

    private BattleMusicKeyBindings() {}

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(OPEN_CONFIG);
        event.register(TOGGLE_DEBUG);
        event.register(TEST_MUSIC);
    }

    @SubscribeEvent
    public static void handleKeys(ClientTickEvent.Post event) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // Keys are handled only while a player exists, which means only inside a world.
        if (mc.player == null) {
            return;
        }
        // The while loop drains every press counted since the last tick. Two presses within one
        // tick therefore open the screen twice or toggle the overlay twice.
        while (OPEN_CONFIG.consumeClick()) {
            // The current screen is passed as the parent, so closing the config screen returns to
            // whatever was open before.
            mc.setScreen(new BattleMusicConfigScreen(mc.screen));
        }
        while (TOGGLE_DEBUG.consumeClick()) {
            // The overlay setting is read, inverted and written straight back to the client
            // config.
            boolean next = !ClientConfig.SHOW_DEBUG_OVERLAY.get();
            ClientConfig.SHOW_DEBUG_OVERLAY.set(next);
            // The true flag sends the message to the action bar instead of chat.
            mc.player.displayClientMessage(
                    net.minecraft.network.chat.Component.translatable("battlemusiccrescendo.config.debug_overlay",
                            net.minecraft.network.chat.Component.translatable(next ? "options.on" : "options.off")),
                    true
            );
        }
        while (TEST_MUSIC.consumeClick()) {
            BattleMusicTestPlayer.playTest(mc);
        }
    }
}
