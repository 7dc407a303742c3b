/*
 * Receives combat sync payloads from the network layer, keeps the newest one, and forwards it to
 * ClientCombatContext. registerHandler must run before payloads arrive so that ModNetwork routes
 * them here.
 */
package com.norrenor.battlemusiccrescendo.client.sync;

import com.norrenor.battlemusiccrescendo.client.combat.ClientCombatContext;
import com.norrenor.battlemusiccrescendo.common.network.CombatSyncPayload;
import com.norrenor.battlemusiccrescendo.common.network.ModNetwork;

import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class ClientCombatSyncReceiver {

    /**
     * Overwritten by each payload; null until the first one arrives.
     */
    private static CombatSyncPayload lastPayload;

    private ClientCombatSyncReceiver() {}

    public static void registerHandler() {
        ModNetwork.setCombatSyncHandler(ClientCombatSyncReceiver::handle);
    }

    /**
     * Public so a payload can also be applied directly, without going through the network handler.
     */
    public static void accept(CombatSyncPayload payload) {
        lastPayload = payload;
        ClientCombatContext.setServerPayload(payload);
    }

    private static void handle(CombatSyncPayload payload, IPayloadContext context) {
        // Deferred onto the main client thread so the shared state is not changed from the network
        // thread.
        context.enqueueWork(() -> accept(payload));
    }

    public static CombatSyncPayload lastPayload() {
        return lastPayload;
    }
}
