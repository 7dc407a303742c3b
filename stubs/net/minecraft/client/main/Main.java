// Stand-in for the host (Minecraft): the client's start for one short run - title screen, a world with a few mobs, quit.
package net.minecraft.client.main;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.FMLPaths;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) {
        Path gameDir = Path.of("run");
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) {
                gameDir = Path.of(args[i + 1]);
            }
        }
        FMLPaths.setGameDir(gameDir.toAbsolutePath());
        Minecraft minecraft = new Minecraft();
        ModLoader.load(Dist.CLIENT, "com.norrenor.battlemusiccrescendo");
        minecraft.setScreen(null);
        System.out.println("[host] title screen");
        for (int tick = 0; tick < 60; tick++) {
            minecraft.tick();
        }
        minecraft.render().forEach(line -> System.out.println("[screen] " + line));
        System.out.println("[host] quit");
    }
}
