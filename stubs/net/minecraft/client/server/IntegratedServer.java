// Stand-in for the host (Minecraft): the single-player server in the client's JVM.
package net.minecraft.client.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * One level; tickServer only advances time and posts player ticks, unlike the game's full world
 * tick.
 */
public class IntegratedServer {
    private final ServerLevel level;
    private final List<ServerPlayer> players = new ArrayList<>();

    public IntegratedServer(ServerLevel level) {
        this.level = level;
    }

    public ServerLevel overworld() {
        return level;
    }

    public void addPlayer(ServerPlayer player) {
        players.add(player);
        level.addFreshEntity(player);
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public void tickServer() {
        level.tickTime();
        for (ServerPlayer player : List.copyOf(players)) {
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }
    }
}
