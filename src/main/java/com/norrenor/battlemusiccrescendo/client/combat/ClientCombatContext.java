/*
 * Caches the latest server combat payload with its wall-clock arrival time; readers get it only
 * while it is fresh, and null otherwise.
 */
package com.norrenor.battlemusiccrescendo.client.combat;

import com.norrenor.battlemusiccrescendo.common.network.CombatSyncPayload;

import net.minecraft.resources.ResourceLocation;

public final class ClientCombatContext {

    private static CombatSyncPayload serverPayload;
    private static long serverPayloadMillis = -1;

    private ClientCombatContext() {
    }

    public static void setServerPayload(CombatSyncPayload payload) {
        serverPayload = payload;
        serverPayloadMillis = System.currentTimeMillis();
    }

    public static CombatSyncPayload serverPayload() {
        // Staleness is measured in wall-clock milliseconds, not game ticks, so a paused game still
        // expires the payload; for example, a payload set at 10000 and read at 12001 gives null.
        if (serverPayload != null && (System.currentTimeMillis() - serverPayloadMillis) > 2000) {
            serverPayload = null;
        }
        return serverPayload;
    }

    public static ResourceLocation serverStructure() {
        CombatSyncPayload p = serverPayload();
        return p != null ? p.structure() : null;
    }
}
