/*
 * Calls MusicTrackDefinition.parse on literal JSON and checks the result. The checks cover
 * defaults filled in from the type, ogg_file taking precedence over sound, an explicit priority
 * snapping to a level, and rejection of input lacking a type or any sound.
 */
package com.norrenor.battlemusiccrescendo.common.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrenor.battlemusiccrescendo.common.combat.CombatState;
import com.norrenor.battlemusiccrescendo.common.combat.MusicPriority;

import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

class MusicTrackDefinitionTest {
    /**
     * The id passed to parse comes back from id() unchanged, file path and all.
     */
    private static final ResourceLocation FILE = ResourceLocation.parse("battlemusiccrescendo:music_tracks/file.json");

    @Test
    void parseFillsDefaultsFromTheType() {
        // "danger" gives the DEFEAT type with CRITICAL_DANGER state and priority, and "dark.OGG"
        // gives the sound battlemusiccrescendo:dark, so the extension is removed whatever its case
        // and sound is ignored.
        MusicTrackDefinition def = MusicTrackDefinition.parse(FILE, "{\"type\": \"danger\", \"ogg_file\": \"dark.OGG\", \"sound\": \"ignored\"}");
        assertEquals(FILE, def.id());
        assertEquals(ResourceLocation.parse("battlemusiccrescendo:dark"), def.sound());
        assertEquals(MusicTrackType.DEFEAT, def.type());
        assertEquals(CombatState.CRITICAL_DANGER, def.combatState());
        assertEquals(MusicPriority.CRITICAL_DANGER, def.priority());
        assertEquals(200, def.minDurationTicks());
        // With no fade_in_ticks given, the value is -1.
        assertEquals(-1, def.fadeInTicks());
        assertTrue(def.loop());
        assertEquals(MusicTrackConditions.empty(), def.conditions());
    }

    @Test
    void priorityWeightSnapsToTheNearestLevelLowerOnATie() {
        // A priority of 25 on a boss track comes out as TENSION: an explicit priority beats the
        // type's default, and the tie goes to the lower level.
        assertEquals(MusicPriority.TENSION, MusicTrackDefinition.parse(FILE, "{\"type\": \"boss\", \"sound\": \"a:b\", \"priority\": 25}").priority());
    }

    @Test
    void parseRejectsMissingTypeAndSound() {
        assertThrows(IllegalArgumentException.class, () -> MusicTrackDefinition.parse(FILE, "{\"sound\": \"a:b\"}"));
        // A blank ogg_file with no sound counts as no sound.
        assertThrows(IllegalArgumentException.class, () -> MusicTrackDefinition.parse(FILE, "{\"type\": \"combat\", \"ogg_file\": \" \"}"));
    }
}
