/*
 * Reloads track definitions from the resource manager and then merges user pack tracks, so user
 * pack entries are applied over the freshly loaded set. BattleMusicTestPlayer calls this before
 * picking a test track.
 */
package com.norrenor.battlemusiccrescendo.client.music;

import com.norrenor.battlemusiccrescendo.common.data.MusicTrackRegistry;

import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Client-side reload of the track registry, including user pack overrides.
 */
public final class MusicTrackRegistryClient {
    private MusicTrackRegistryClient() {
    }

    public static void reloadAll(ResourceManager resourceManager) {
        MusicTrackRegistry.reloadFrom(resourceManager);
        MusicTrackRegistry.mergeUserPackOverrides(UserMusicPackTrackLoader.loadAll());
    }
}
