/*
 * Joins a world with one intense track and presses each of the mod's three keys in turn, ticking
 * once after each press so the client handles it. Each step checks what the press visibly does:
 * the config screen opens, the overlay flag flips and a chat message reports it, then the test
 * track plays.
 */
package com.norrenor.battlemusiccrescendo.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrenor.battlemusiccrescendo.TestHost;
import com.norrenor.battlemusiccrescendo.client.config.ClientConfig;
import com.norrenor.battlemusiccrescendo.client.configscreen.BattleMusicConfigScreen;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** B opens the config screen, F8 flips the debug overlay, the test-music key plays the test track. */
class KeyBindingsTest {
    @TempDir
    Path gameDir;

    @Test
    void keysOpenConfigToggleTheOverlayAndPlayTestMusic() {
        TestHost.World world = TestHost.startInWorld(gameDir, true, "combat_intense:intense");
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.pressKey(GLFW.GLFW_KEY_B);
        TestHost.ticks(minecraft, 1);
        assertInstanceOf(BattleMusicConfigScreen.class, minecraft.screen);
        // The screen is closed again so the config screen does not take the next key press.
        minecraft.screen.onClose();

        minecraft.pressKey(GLFW.GLFW_KEY_F8);
        TestHost.ticks(minecraft, 1);
        // One press from the default turns the overlay on, and chat tells the player so.
        assertTrue(ClientConfig.SHOW_DEBUG_OVERLAY.get());
        assertEquals("Debug overlay: ON", world.player().shownMessages.getLast().getString());

        // The test key is bound to T here so that pressing T reaches it; combat_intense, the only
        // track, is what it plays.
        BattleMusicKeyBindings.TEST_MUSIC.setKey(GLFW.GLFW_KEY_T);
        minecraft.pressKey(GLFW.GLFW_KEY_T);
        TestHost.ticks(minecraft, 1);
        assertEquals("music.combat_intense", TestHost.playing());
    }
}
