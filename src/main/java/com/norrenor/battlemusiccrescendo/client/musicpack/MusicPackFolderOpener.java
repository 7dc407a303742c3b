/*
 * Opens a music pack folder in the system file manager, creating the folder first, and builds a
 * chat message showing its absolute path. Opening first tries a platform shell command and falls
 * back to the AWT Desktop API only when launching that command throws.
 */
package com.norrenor.battlemusiccrescendo.client.musicpack;

import com.norrenor.battlemusiccrescendo.BattleMusicCrescendo;
import com.mojang.logging.LogUtils;

import java.awt.Desktop;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.Util;
import net.minecraft.network.chat.Component;

public final class MusicPackFolderOpener {
    private MusicPackFolderOpener() {
    }

    /**
     * Opens the folder in the OS file manager, falling back to {@link Desktop}.
     */
    public static boolean open(Path folder) {
        try {
            // Creating the folder first gives the file manager something to open. If creation
            // fails, no opening is attempted.
            Files.createDirectories(folder);
        } catch (IOException e) {
            BattleMusicCrescendo.LOGGER.error("Could not create music pack folder {}", folder, e);
            return false;
        }

        // An absolute, normalized path means the external process gets no relative segments.
        Path absolute = folder.toAbsolutePath().normalize();
        String path = absolute.toString();

        // Success here means only that the process started; its exit status is never checked.
        if (openWithOsShell(path)) {
            return true;
        }

        try {
            if (!Desktop.isDesktopSupported()) {
                return false;
            }
            Desktop.getDesktop().open(absolute.toFile());
            return true;
        } catch (Exception e) {
            LogUtils.getLogger().warn("Desktop.open failed for {}", path, e);
            return false;
        }
    }

    private static boolean openWithOsShell(String path) {
        Util.OS os = Util.getPlatform();
        try {
            if (os == Util.OS.WINDOWS) {
                new ProcessBuilder("explorer.exe", path).start();
                return true;
            }
            if (os == Util.OS.OSX) {
                new ProcessBuilder("open", path).start();
                return true;
            }
            // Every platform other than Windows and macOS goes through xdg-open.
            new ProcessBuilder("xdg-open", path).start();
            return true;
        } catch (IOException e) {
            LogUtils.getLogger().warn("Failed launching file manager for {}", path, e);
            return false;
        }
    }

    public static Component pathMessage(Path folder) {
        return Component.translatable(
            "battlemusiccrescendo.musicpack.folder_path",
            folder.toAbsolutePath().normalize()
        );
    }
}
