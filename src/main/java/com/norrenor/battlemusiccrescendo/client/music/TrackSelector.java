/*
 * Looks up a track definition in the registry for a resolved state, falling back from exploration
 * to ambient tracks when nothing matches, and remembers the last track found. A failed lookup
 * leaves the remembered track as it was, and callers can reset it or set it directly.
 */
package com.norrenor.battlemusiccrescendo.client.music;

import com.norrenor.battlemusiccrescendo.common.combat.CombatState;
import com.norrenor.battlemusiccrescendo.common.data.MusicTrackDefinition;
import com.norrenor.battlemusiccrescendo.common.data.MusicTrackRegistry;

import java.util.Optional;

public final class TrackSelector {
    private MusicTrackDefinition currentTrack;

    public Optional<MusicTrackDefinition> select(PriorityResolver.ResolvedMusic resolved) {
        CombatState state = resolved.state();
        Optional<MusicTrackDefinition> match = MusicTrackRegistry.findBestMatch(resolved.snapshot(), state);
        // The fallback applies only to exploration; every other state with no match returns empty.
        if (match.isEmpty() && state == CombatState.EXPLORATION) {
            match = MusicTrackRegistry.findBestMatch(resolved.snapshot(), CombatState.AMBIENT);
        }
        // An empty result leaves currentTrack unchanged, so it can still name the previous track.
        match.ifPresent(track -> currentTrack = track);
        return match;
    }

    public MusicTrackDefinition currentTrack() {
        return currentTrack;
    }

    public void clear() {
        currentTrack = null;
    }

    public void setCurrentTrack(MusicTrackDefinition track) {
        this.currentTrack = track;
    }
}
