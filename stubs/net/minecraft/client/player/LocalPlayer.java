// Stand-in for the host (Minecraft): the client's own player; its messages are recorded and printed.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final List<Component> shownMessages = new ArrayList<>();

    public LocalPlayer(ClientLevel level) {
        super(level);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        shownMessages.add(message);
        System.out.println((actionBar ? "[action bar] " : "[chat] ") + message.getString());
    }
}
