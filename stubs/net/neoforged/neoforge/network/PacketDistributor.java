// Stand-in for the host (NeoForge): sends a payload to a player's client through its registered codec.
package net.neoforged.neoforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliver(player, payload);
        for (CustomPacketPayload more : payloads) {
            deliver(player, more);
        }
    }

    /** Unregistered payload types, and players without a connected client, get nothing. */
    private static <T extends CustomPacketPayload> void deliver(ServerPlayer player, T payload) {
        @SuppressWarnings("unchecked")
        PayloadRegistrar.Registration<T> registration =
                (PayloadRegistrar.Registration<T>) PayloadRegistrar.TO_CLIENT.get(payload.type().id());
        if (registration == null || player.connection == null) {
            return;
        }
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        registration.codec().encode(buffer, payload);
        T received = registration.codec().decode(buffer);
        // Unlike NeoForge, which sends the payload over the network, this stub encodes and decodes
        // it in memory and calls the handler at once.
        registration.handler().handle(received, work -> CompletableFuture.runAsync(work, player.connection));
    }
}
