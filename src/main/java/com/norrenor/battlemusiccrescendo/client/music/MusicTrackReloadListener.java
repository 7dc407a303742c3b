package com.norrenor.battlemusiccrescendo.client.music;

import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

/**
 * Reloads the track registry, user pack overrides included, whenever the client resources reload.
 */
public final class MusicTrackReloadListener implements ResourceManagerReloadListener {
    @Override
    public void onResourceManagerReload(ResourceManager resourceManager) {
        // This runs on every client resource reload, so packs added or removed since then are
        // picked up.
        MusicTrackRegistryClient.reloadAll(resourceManager);
    }
}
