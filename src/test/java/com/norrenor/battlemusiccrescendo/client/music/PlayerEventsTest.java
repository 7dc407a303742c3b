package com.norrenor.battlemusiccrescendo.client.music;

import static com.norrenor.battlemusiccrescendo.TestHost.playing;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrenor.battlemusiccrescendo.TestHost;
import com.norrenor.battlemusiccrescendo.common.combat.CombatState;
import com.norrenor.battlemusiccrescendo.common.data.MusicTrackRegistry;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Hurt, hurt by a player, attacking; leaving the world; loading a level. */
class PlayerEventsTest {
    @TempDir
    Path gameDir;

    @Test
    void playerEventsDriveCombatAndLeavingStopsTheMusicAtOnce() {
        TestHost.World world = TestHost.startInWorld(gameDir, true, "combat:combat", "pvp:pvp");
        Minecraft minecraft = Minecraft.getInstance();
        // One tick settles the state before the damage.
        TestHost.ticks(minecraft, 1);
        // Damage is dealt on the integrated server, to its copy of the player.
        world.serverPlayer().hurt(new DamageSource(null), 1f);
        TestHost.ticks(minecraft, 1);
        assertEquals("music.combat", playing());
        assertTrue(MusicDirector.get().lastSnapshot().playerRecentlyDamaged());
        // The zombie stands at 60, 60 so the snapshot records the attack itself rather than a
        // nearby mob.
        world.player().attack(world.spawn(EntityType.ZOMBIE, 60, 60));
        TestHost.ticks(minecraft, 1);
        assertTrue(MusicDirector.get().lastSnapshot().playerAttacking());
        // Past the biome scan at game time 41, later than the fresh world's ticks below.
        TestHost.ticks(minecraft, 45);

        // Leaving stops the music at once, with no ticks and no fade-out.
        minecraft.disconnect();
        assertNull(playing());

        // A fresh world starts its game time over: its state and biome are worked out from its own time.
        TestHost.track(gameDir.resolve("battlemusiccrescendo_musicpacks/Battle"), "fresh", "combat", "", true);
        world = TestHost.joinWorld(minecraft, ResourceLocation.parse("minecraft:desert"));
        TestHost.ticks(minecraft, 20);
        assertTrue(MusicTrackRegistry.get(ResourceLocation.parse("battlemusiccrescendo:fresh")).isPresent());
        assertEquals(CombatState.EXPLORATION, MusicDirector.get().lastCombatState());
        assertEquals(ResourceLocation.parse("minecraft:desert"), MusicDirector.get().lastSnapshot().biome());

        // Damage from a player picks the pvp track.
        world.serverPlayer().hurt(new DamageSource(new Player(world.level())), 1f);
        TestHost.ticks(minecraft, 20);
        assertEquals("music.pvp", playing());
    }
}
