/*
 * Looks up battle sounds against the vanilla sound registry and the sound manager's loaded
 * entries, trying a fixed alias for the menu-title sound. resolveEvent and getWeighed walk the
 * same list of candidates in order and return the first hit. isPlayable requires both lookups to
 * succeed.
 */
package com.norrenor.battlemusiccrescendo.client.audio;

import com.norrenor.battlemusiccrescendo.BattleMusicCrescendo;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;

public final class BattleMusicSoundHelper {
    private BattleMusicSoundHelper() {}

    /**
     * True when the sound resolves to an event and has a registered sound entry.
     */
    public static boolean isPlayable(ResourceLocation soundId) {
        return resolveEvent(soundId) != null && getWeighed(soundId) != null;
    }

    public static boolean hasLoadedClip(ResourceLocation soundId) {
        WeighedSoundEvents weighed = getWeighed(soundId);
        if (weighed == null) {
            return false;
        }
        // A fresh RandomSource picks one entry from the weighted set, and a non-null pick counts
        // as a loaded clip.
        return weighed.getSound(RandomSource.create()) != null;
    }

    public static SoundEvent resolveEvent(ResourceLocation soundId) {
        for (ResourceLocation candidate : soundCandidates(soundId)) {
            // The registry is checked first for each candidate, so a registered event wins over an
            // event built from the sounds.json entry alone.
            SoundEvent event = BuiltInRegistries.SOUND_EVENT.get(candidate);
            if (event != null) {
                return event;
            }
            // A sound that exists in sounds.json under this very id but has no registry entry gets
            // a new event with the same id.
            if (Minecraft.getInstance().getSoundManager().getSoundEvent(candidate) != null) {
                return SoundEvent.createVariableRangeEvent(candidate);
            }
        }
        return null;
    }

    private static List<ResourceLocation> soundCandidates(ResourceLocation soundId) {
        List<ResourceLocation> out = new ArrayList<>();
        // The requested id always comes first. For example, battlemusiccrescendo:menu_title tries
        // itself and then battlemusiccrescendo:music.menu_title, while ids in other namespaces get
        // no alias.
        out.add(soundId);
        // menu_title and music.menu_title are treated as aliases of each other
        if (BattleMusicCrescendo.MODID.equals(soundId.getNamespace())) {
            String path = soundId.getPath();
            if ("menu_title".equals(path)) {
                out.add(ResourceLocation.fromNamespaceAndPath(BattleMusicCrescendo.MODID, "music.menu_title"));
            } else if ("music.menu_title".equals(path)) {
                out.add(ResourceLocation.fromNamespaceAndPath(BattleMusicCrescendo.MODID, "menu_title"));
            }
        }
        return out;
    }

    private static WeighedSoundEvents getWeighed(ResourceLocation soundId) {
        SoundManager manager = Minecraft.getInstance().getSoundManager();
        for (ResourceLocation candidate : soundCandidates(soundId)) {
            WeighedSoundEvents weighed = manager.getSoundEvent(candidate);
            if (weighed != null) {
                return weighed;
            }
        }
        return null;
    }
}
