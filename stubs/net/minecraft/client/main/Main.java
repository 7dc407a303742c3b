// Stand-in for the host (Minecraft): the client's start for one short run - title screen, a world with a few mobs, quit.
package net.minecraft.client.main;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.FMLPaths;
import org.lwjgl.glfw.GLFW;

/**
 * Plays a fixed script of title screen, world join, zombies spawned then removed, and quit; the
 * game's own entry point parses many launch options and runs until the player quits, while here
 * only --gameDir is read.
 */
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
        run(minecraft, 100);

        System.out.println("[host] joining a world");
        minecraft.joinWorld(ResourceLocation.parse("minecraft:plains"));
        minecraft.pressKey(GLFW.GLFW_KEY_F8);
        run(minecraft, 20);
        System.out.println("[host] five zombies come near the player");
        List<Level> levels = List.of(minecraft.getSingleplayerServer().overworld(), minecraft.level);
        for (Level level : levels) {
            for (int i = 0; i < 5; i++) {
                Mob zombie = new Mob(EntityType.ZOMBIE, level);
                zombie.setPos(4 + i, 64, 3);
                level.addFreshEntity(zombie);
            }
        }
        run(minecraft, 60);
        System.out.println("[host] the zombies are gone");
        for (Level level : levels) {
            level.getEntitiesOfClass(Mob.class, minecraft.player.getBoundingBox().inflate(64), m -> true).forEach(Mob::discard);
        }
        run(minecraft, 120);
        minecraft.disconnect();
        System.out.println("[host] quit");
    }

    /** Ticks the client for the given number of ticks, drawing a frame and printing it once a second. */
    private static void run(Minecraft minecraft, int ticks) {
        for (int tick = 1; tick <= ticks; tick++) {
            minecraft.tick();
            if (tick % 20 == 0) {
                minecraft.render().forEach(line -> System.out.println("[screen] " + line));
            }
        }
    }
}
