/*
 * Tracks whether the open pack selection screen is the one for the music pack folder, adds an
 * editor button to that screen, and notifies MusicPackSelectionScreens when it closes. Opening
 * sets a shared flag, and closing consumes it with getAndSet so the close callback fires once per
 * opening. Identification reads the screen's private packDir field by reflection and compares it
 * with the normalized game-folder path. If the field cannot be read or is not a Path, the screen
 * is treated as the music pack screen.
 */
package com.norrenor.battlemusiccrescendo.client.musicpack;

import com.norrenor.battlemusiccrescendo.BattleMusicCrescendo;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.packs.PackSelectionScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ScreenEvent;

@EventBusSubscriber(modid = BattleMusicCrescendo.MODID, value = Dist.CLIENT)
public final class MusicPackSelectionScreenHook {
    /**
     * Shared between the opening and closing handlers; holds whether the last opened screen was
     * the music pack one.
     */
    private static final AtomicBoolean wasMusicPackScreen = new AtomicBoolean();

    private MusicPackSelectionScreenHook() {
    }

    @SubscribeEvent
    public static void onScreenOpen(ScreenEvent.Opening event) {
        if (event.getScreen() instanceof PackSelectionScreen screen) {
            Path musicDir = MusicPackConfig.musicPacksFolder(FMLPaths.GAMEDIR.get()).toAbsolutePath().normalize();
            // Only the game folder is compared, so a pack screen for the config folder does not
            // match.
            wasMusicPackScreen.set(isMusicPackScreen(screen, musicDir));
        } else {
            // Any other screen opening clears the flag.
            wasMusicPackScreen.set(false);
        }
    }

    @SubscribeEvent
    public static void onScreenClose(ScreenEvent.Closing event) {
        if (wasMusicPackScreen.getAndSet(false)) {
            MusicPackSelectionScreens.onMusicPackScreenClosed();
        }
    }

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        Screen screen = event.getScreen();
        if (!(screen instanceof PackSelectionScreen)) {
            return;
        }
        Path musicDir = MusicPackConfig.musicPacksFolder(FMLPaths.GAMEDIR.get()).toAbsolutePath().normalize();
        if (!isMusicPackScreen(screen, musicDir)) {
            return;
        }

        // Places a 150x20 button just right of the horizontal center, 52 pixels above the bottom
        // edge.
        int x = screen.width / 2 + 4;
        int y = screen.height - 52;
        event.addListener(Button.builder(
            Component.translatable("battlemusiccrescendo.musicpack.open_editor"),
            btn -> MusicPackSelectionScreens.openEditor(screen)
        ).bounds(x, y, 150, 20).build());
    }

    private static boolean isMusicPackScreen(Screen screen, Path musicDir) {
        try {
            Field field = PackSelectionScreen.class.getDeclaredField("packDir");
            field.setAccessible(true);
            Object value = field.get(screen);
            if (!(value instanceof Path path)) {
                // A null or non-Path value counts as a match.
                return true;
            }
            return path.toAbsolutePath().normalize().equals(musicDir);
        } catch (ReflectiveOperationException e) {
            BattleMusicCrescendo.LOGGER.debug("Could not read PackSelectionScreen.packDir", e);
            return true;
        }
    }
}
