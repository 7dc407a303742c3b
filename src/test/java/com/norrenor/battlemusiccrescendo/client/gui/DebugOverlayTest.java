/*
 * Joins a world whose intense track has no .ogg file, turns the debug overlay on and spawns five
 * zombies near the player. After twenty ticks the rendered HUD lines must match the expected list
 * exactly, line for line.
 */
package com.norrenor.battlemusiccrescendo.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norrenor.battlemusiccrescendo.TestHost;
import com.norrenor.battlemusiccrescendo.client.config.ClientConfig;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.EntityType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The HUD lines of the debug overlay. */
class DebugOverlayTest {
    @TempDir
    Path gameDir;

    @Test
    void debugOverlayShowsTheState() {
        // Passing false leaves out the clip, so the Sound line warns and Playing reads false.
        TestHost.World world = TestHost.startInWorld(gameDir, false, "intense:intense");
        ClientConfig.SHOW_DEBUG_OVERLAY.set(true);
        for (int i = 0; i < 5; i++) {
            world.spawn(EntityType.ZOMBIE, 3, 4 + i);
        }
        // Source reads client because startInWorld turns server sync off.
        TestHost.ticks(Minecraft.getInstance(), 20);
        assertEquals(List.of("BMC Debug", "State: intense", "Priority: INTENSE_COMBAT", "Track: battlemusiccrescendo:intense",
                "Sound: battlemusiccrescendo:music.intense (NO .ogg \u2014 select ExamplePack)", "Enemies: 5", "Boss: false",
                "Intensity: 49.9", "Biome: minecraft:plains", "Structure: none", "Source: client", "Playing: false"),
                Minecraft.getInstance().render());
    }
}
