/*
 * Lists the track categories a definition can have and turns loose text into one of them,
 * accepting several aliases per category.
 */
package com.norrenor.battlemusiccrescendo.common.data;

import java.util.Locale;

public enum MusicTrackType {
    EXPLORATION,
    TENSION,
    COMBAT,
    INTENSE,
    BOSS,
    PVP,
    VICTORY,
    DEFEAT,
    AMBIENT,
    MENU,
    SCRIPTED;

    /**
     * Case-insensitive via Locale.ROOT; null, blank and unrecognised text fall back to COMBAT,
     * e.g. "Main_Menu" gives MENU and "Danger" gives DEFEAT.
     */
    public static MusicTrackType fromString(String raw) {
        if (raw == null || raw.isBlank()) {
            return COMBAT;
        }
        return switch (raw.toLowerCase(Locale.ROOT)) {
            case "exploration", "calm" -> EXPLORATION;
            case "tension" -> TENSION;
            case "combat", "light" -> COMBAT;
            case "intense" -> INTENSE;
            case "boss" -> BOSS;
            case "pvp" -> PVP;
            case "victory" -> VICTORY;
            case "defeat", "danger" -> DEFEAT;
            case "ambient", "biome" -> AMBIENT;
            case "menu", "title", "main_menu" -> MENU;
            case "scripted", "event" -> SCRIPTED;
            default -> COMBAT;
        };
    }
}
