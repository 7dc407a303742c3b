/*
 * Declares the client-side options on one ModConfigSpec builder and exposes the finished spec.
 * Each value handle is assigned once in the static block and is then read or changed elsewhere
 * through get and set.
 */
package com.norrenor.battlemusiccrescendo.client.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ClientConfig {

    /**
     * Must be initialized before the static block, since static initializers run from top to
     * bottom.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.DoubleValue BATTLE_VOLUME;
    public static final ModConfigSpec.BooleanValue SHOW_DEBUG_OVERLAY;
    public static final ModConfigSpec.IntValue OVERLAY_X;
    public static final ModConfigSpec.IntValue OVERLAY_Y;
    public static final ModConfigSpec.BooleanValue MUTE_VANILLA_DURING_COMBAT;
    public static final ModConfigSpec.BooleanValue MENU_TEST_MUSIC;
    public static final ModConfigSpec.BooleanValue FORCE_RESOURCE_RELOAD;

    static {
        // defineInRange bounds the stored value, here 0.0 to 1.0, with 1.0 as the default.
        BATTLE_VOLUME = BUILDER.comment("Volume multiplier for battle music (0.0 - 1.0).")
                .defineInRange("battleVolume", 1.0D, 0.0D, 1.0D);

        SHOW_DEBUG_OVERLAY = BUILDER.comment("Show the on-screen debug overlay.")
                .define("showDebugOverlay", false);

        // Both offsets share the 0 to 2000 range with a default of 4.
        OVERLAY_X = BUILDER.comment("Debug overlay X offset from top-left.")
                .defineInRange("overlayX", 4, 0, 2000);

        OVERLAY_Y = BUILDER.comment("Debug overlay Y offset from top-left.")
                .defineInRange("overlayY", 4, 0, 2000);

        MUTE_VANILLA_DURING_COMBAT = BUILDER.comment("Stop Minecraft background music while mod music is playing (menu or combat).")
                .define("muteVanillaDuringCombat", true);

        MENU_TEST_MUSIC = BUILDER.comment("Play menu tracks (type: menu, conditions.screen: title) from the selected music pack on the main menu.")
                .define("menuTestMusic", true);

        // Each string passed to comment becomes its own comment line above the entry in the config
        // file.
        FORCE_RESOURCE_RELOAD = BUILDER.comment(
                        "When true, the mod may trigger a full client resource reload (Minecraft#reloadResourcePacks) after",
                        "changing the music pack selection, so new packs apply immediately.",
                        "Leave false (recommended) for full compatibility with FancyMenu and other client UI mods:",
                        "the mod will NEVER force a resource reload, and selection changes apply on the next natural",
                        "resource reload (F3+T) or game restart."
                )
                .define("forceResourceReload", false);
    }

    /**
     * Declared after the static block so build runs only once every option is defined; moved above
     * it, the spec would be built from an empty builder.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    private ClientConfig() {
    }

    public static ModConfigSpec buildSpec() {
        return SPEC;
    }
}
