// Stand-in for the host (Minecraft): a player on the server.
package net.minecraft.server.level;

import java.util.concurrent.Executor;

import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    /** The main thread of the client this player plays on, or null when none is connected. */
    public Executor connection;

    public ServerPlayer(ServerLevel level) {
        super(level);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }
}
