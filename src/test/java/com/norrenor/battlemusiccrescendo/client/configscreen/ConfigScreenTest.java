/*
 * Reaches the mod's config screen the way a player does, from the title screen's Mods button
 * through the mod list, and presses its buttons by position. Each press cycles one setting and the
 * returned label shows the new value; press counts add up on the same button. Done writes the
 * common and client TOML files and returns to the mod list, and the reopened screen leads to the
 * pack editor. Buttons are found by index, so reordering the screen's buttons breaks the test.
 */
package com.norrenor.battlemusiccrescendo.client.configscreen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrenor.battlemusiccrescendo.TestHost;
import com.norrenor.battlemusiccrescendo.client.musicpack.editor.MusicPackEditorScreen;
import com.norrenor.battlemusiccrescendo.common.data.MusicTrackRegistry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.gui.ModListScreen;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The config screen from the title screen's mod list; every button changes its value and label; Done saves. */
class ConfigScreenTest {
    @TempDir
    Path gameDir;

    /**
     * Buttons in the current screen's child order, which is the order the indices below rely on.
     */
    static List<Button> buttons(Minecraft minecraft) {
        return minecraft.screen.children().stream().filter(Button.class::isInstance).map(Button.class::cast).toList();
    }

    /**
     * Presses the button the given number of times and returns its label afterwards, so the label
     * shows the effect of every press.
     */
    static String press(Button button, int times) {
        for (int i = 0; i < times; i++) {
            button.onPress();
        }
        return button.getMessage().getString();
    }

    @Test
    void buttonsCycleTheirValuesAndDoneSavesBothFiles() throws Exception {
        Path pack = TestHost.musicPack(gameDir, "Battle");
        Minecraft minecraft = TestHost.startClient(gameDir);
        TestHost.button(minecraft.screen, Component.translatable("fml.menu.mods")).onPress();
        ModListScreen modList = assertInstanceOf(ModListScreen.class, minecraft.screen);
        buttons(minecraft).getFirst().onPress();
        assertInstanceOf(BattleMusicConfigScreen.class, minecraft.screen);
        List<Button> b = buttons(minecraft);

        assertEquals("Battle music: OFF", press(b.get(0), 1));
        assertEquals("Battle volume: 0%", press(b.get(1), 1));
        // From 0%, five more presses reach 50%, so each press adds ten percentage points.
        assertEquals("Battle volume: 50%", press(b.get(1), 5));
        assertEquals("Detection range: 16 blocks", press(b.get(2), 11));
        assertEquals("Boss health threshold: 50", press(b.get(3), 7));
        assertEquals("Debug overlay: ON", press(b.get(7), 1));
        assertEquals("Menu music: OFF", press(b.get(8), 1));
        assertEquals("Force resource reload: ON", press(b.get(9), 1));

        // A track written after startup reaches the registry only when the reload button at index
        // 5 is pressed.
        TestHost.track(pack, "fresh", "combat", "", true);
        press(b.get(5), 1);
        assertTrue(MusicTrackRegistry.get(ResourceLocation.parse("battlemusiccrescendo:fresh")).isPresent());

        // Index 10 is Done: it saves both files and goes back to the mod list that opened the
        // screen.
        press(b.get(10), 1);
        assertEquals(modList, minecraft.screen);
        String common = Files.readString(gameDir.resolve("config/battlemusiccrescendo-common.toml"));
        String client = Files.readString(gameDir.resolve("config/battlemusiccrescendo-client.toml"));
        // The file text is the assertion message, so a failure shows what was saved.
        assertTrue(common.contains("enabled = false") && common.contains("detectionRange = 16")
                && common.contains("bossHealthThreshold = 50.0"), common);
        assertTrue(client.contains("battleVolume = 0.5") && client.contains("showDebugOverlay = true")
                && client.contains("menuTestMusic = false") && client.contains("forceResourceReload = true"), client);

        // Done closed the screen, so it is opened again; index 6 opens the music pack editor.
        buttons(minecraft).getFirst().onPress();
        press(buttons(minecraft).get(6), 1);
        assertInstanceOf(MusicPackEditorScreen.class, minecraft.screen);
    }
}
