package com.norrenor.battlemusiccrescendo.common.network;

import com.norrenor.battlemusiccrescendo.BattleMusicCrescendo;

import java.util.function.BiConsumer;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers the combat-sync payload on the MOD event bus.
 * <p>
 * The payload is registered on an optional channel. Received payloads are passed to the
 * handler set through {@link #setCombatSyncHandler}; until one is set they are ignored.
 */
@EventBusSubscriber(modid = BattleMusicCrescendo.MODID, bus = EventBusSubscriber.Bus.MOD)
public final class ModNetwork {

    public static final String PROTOCOL_VERSION = "1";

    private static volatile boolean channelRegistered = false;
    /**
     * Defaults to a no-op so payloads that arrive before a handler is set are dropped instead of
     * causing a null dereference.
     */
    private static BiConsumer<CombatSyncPayload, IPayloadContext> combatSyncHandler = (msg, ctx) -> {};

    private ModNetwork() {
    }

    public static void setCombatSyncHandler(BiConsumer<CombatSyncPayload, IPayloadContext> handler) {
        // Passing null restores the no-op handler rather than storing null.
        combatSyncHandler = handler == null ? (msg, ctx) -> {} : handler;
    }

    public static boolean isChannelRegistered() {
        return channelRegistered;
    }

    @SubscribeEvent
    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(PROTOCOL_VERSION);
        // Optional means a peer without this channel can still connect; the server must not send
        // to it in that case.
        registrar.optional().playToClient(
                CombatSyncPayload.TYPE,
                CombatSyncPayload.STREAM_CODEC,
                (payload, context) -> combatSyncHandler.accept(payload, context)
        );
        // Set only after registration succeeds; the server sync checks this flag before sending
        // anything.
        channelRegistered = true;
        BattleMusicCrescendo.LOGGER.debug("Registered optional battle music network channel");
    }
}
