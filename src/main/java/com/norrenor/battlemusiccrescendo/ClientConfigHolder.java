/*
 * Builds the client config spec once, so the shared entry point can register it without touching
 * client classes.
 */
package com.norrenor.battlemusiccrescendo;

import com.norrenor.battlemusiccrescendo.client.config.ClientConfig;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ClientConfigHolder {
    public static final ModConfigSpec SPEC = ClientConfig.buildSpec();

    private ClientConfigHolder() {}
}
