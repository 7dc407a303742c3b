/*
 * Declares the mod's common configuration. Each static field registers one entry on a shared
 * ModConfigSpec builder, and SPEC then builds all of those entries into one spec. Static fields
 * initialise from top to bottom, so every entry is defined on BUILDER before SPEC calls build().
 * Values are read through each field's get(), as isDebugEnabled does. The four override lists are
 * turned into maps by ConfigTrackOverrides, whose isValidEntry also serves as their element
 * validator.
 */
package com.norrenor.battlemusiccrescendo.common.config;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class CommonConfig {
    /**
     * Every entry below is defined on this builder, and build() in SPEC consumes it. It must
     * therefore be initialised first, which its place as the first field ensures.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue ENABLED = BUILDER
        .comment("Master switch for battle music detection and server sync.")
        .define("enabled", true);
    public static final ModConfigSpec.BooleanValue DEBUG = BUILDER
        .comment("Enable verbose logging for combat detection and track selection.")
        .define("debug", false);
    /**
     * Range entries pair a default with inclusive bounds: here 48 within 8..256. The boss radius
     * below defaults to twice this, at 96 within 16..512.
     */
    public static final ModConfigSpec.IntValue DETECTION_RANGE = BUILDER
        .comment("Radius (blocks) used to detect nearby hostile mobs.")
        .defineInRange("detectionRange", 48, 8, 256);
    public static final ModConfigSpec.IntValue BOSS_DETECTION_RANGE = BUILDER
        .comment("Radius (blocks) used to detect boss entities.")
        .defineInRange("bossDetectionRange", 96, 16, 512);
    /**
     * Fade lengths are in game ticks, at 20 per second, so the defaults of 60, 80 and 80 are 3, 4
     * and 4 seconds. Zero is allowed, and the upper bound of 600 is 30 seconds.
     */
    public static final ModConfigSpec.IntValue FADE_IN_TICKS = BUILDER
        .comment("Default fade-in duration in ticks when starting a track.")
        .defineInRange("fadeInTicks", 60, 0, 600);
    public static final ModConfigSpec.IntValue FADE_OUT_TICKS = BUILDER
        .comment("Default fade-out duration in ticks when stopping a track.")
        .defineInRange("fadeOutTicks", 80, 0, 600);
    public static final ModConfigSpec.IntValue CROSSFADE_TICKS = BUILDER
        .comment("Crossfade duration in ticks when switching between tracks.")
        .defineInRange("crossfadeTicks", 80, 0, 600);
    /**
     * The light and intense thresholds are validated separately, each within 1..64. With the
     * defaults, 1 mob reaches the light threshold and 4 reach the intense one.
     */
    public static final ModConfigSpec.IntValue MIN_MOBS_FOR_BATTLE = BUILDER
        .comment("Minimum hostile mob count to enter light combat state.")
        .defineInRange("minMobsForBattle", 1, 1, 64);
    public static final ModConfigSpec.IntValue MIN_MOBS_FOR_INTENSE = BUILDER
        .comment("Minimum hostile mob count to enter intense combat state.")
        .defineInRange("minMobsForIntense", 4, 1, 64);
    public static final ModConfigSpec.DoubleValue BOSS_HEALTH_THRESHOLD = BUILDER
        .comment("Max health required to classify an entity as a boss (without boss bar).")
        .defineInRange("bossHealthThreshold", 200.0, 1.0, 10000.0);
    public static final ModConfigSpec.BooleanValue PVP_MUSIC = BUILDER
        .comment("Play dedicated PvP tracks when fighting other players.")
        .define("pvpMusic", true);
    public static final ModConfigSpec.BooleanValue VICTORY_MUSIC = BUILDER
        .comment("Play a short victory sting when combat ends.")
        .define("victoryMusic", true);
    /**
     * The default of 600 ticks is 30 seconds, and the upper bound of 72000 ticks is one hour.
     */
    public static final ModConfigSpec.IntValue VICTORY_COOLDOWN_TICKS = BUILDER
        .comment("Cooldown between victory stings in ticks.")
        .defineInRange("victoryCooldownTicks", 600, 0, 72000);
    /**
     * This is a fraction of maximum health, so with the default of 0.25 a player with 20 maximum
     * health is below it under 5 health.
     */
    public static final ModConfigSpec.DoubleValue CRITICAL_HEALTH_RATIO = BUILDER
        .comment("Player health ratio (0-1) below which critical danger music plays.")
        .defineInRange("criticalHealthRatio", 0.25, 0.01, 1.0);
    public static final ModConfigSpec.BooleanValue VANILLA_MUSIC_FADE_BACK = BUILDER
        .comment("Fade vanilla background music back in after combat ends.")
        .define("vanillaMusicFadeBack", true);
    public static final ModConfigSpec.BooleanValue ALLOW_SERVER_SYNC = BUILDER
        .comment("Allow the dedicated server to send optional combat sync packets.")
        .define("allowServerSync", true);
    public static final ModConfigSpec.BooleanValue ALLOW_CLIENT_ONLY_FALLBACK = BUILDER
        .comment("If server sync is unavailable, fall back to local client detection.")
        .define("allowClientOnlyFallback", true);
    /**
     * The dimension and entity filter lists accept only elements that pass isResourceLocation. The
     * empty default leaves them unset.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> BLACKLIST_DIMENSIONS = BUILDER
        .comment("Dimensions where battle music is disabled.")
        .defineListAllowEmpty("blacklistDimensions", new ArrayList<>(), () -> "", CommonConfig::isResourceLocation);
    public static final ModConfigSpec.ConfigValue<List<? extends String>> WHITELIST_DIMENSIONS = BUILDER
        .comment("If non-empty, battle music only runs in these dimensions.")
        .defineListAllowEmpty("whitelistDimensions", new ArrayList<>(), () -> "", CommonConfig::isResourceLocation);
    public static final ModConfigSpec.ConfigValue<List<? extends String>> ENTITY_BLACKLIST = BUILDER
        .comment("Entity ids ignored by combat detection.")
        .defineListAllowEmpty("entityBlacklist", new ArrayList<>(), () -> "", CommonConfig::isResourceLocation);
    public static final ModConfigSpec.ConfigValue<List<? extends String>> ENTITY_WHITELIST = BUILDER
        .comment("If non-empty, only these entities count toward combat.")
        .defineListAllowEmpty("entityWhitelist", new ArrayList<>(), () -> "", CommonConfig::isResourceLocation);

    /**
     * Override lists hold key=track pairs checked by ConfigTrackOverrides.isValidEntry. An entry
     * without '=', or without a namespaced id on either side, fails element validation and is also
     * skipped when the list is parsed.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> BIOME_TRACK_OVERRIDES = BUILDER
        .comment("Biome id to track id overrides. Format: \"minecraft:forest=battlemusiccrescendo:ambient_forest\"")
        .defineListAllowEmpty("biomeTrackOverrides", new ArrayList<>(), () -> "", ConfigTrackOverrides::isValidEntry);
    public static final ModConfigSpec.ConfigValue<List<? extends String>> DIMENSION_TRACK_OVERRIDES = BUILDER
        .comment("Dimension id to track id overrides. Format: \"minecraft:the_nether=battlemusiccrescendo:boss_dark\"")
        .defineListAllowEmpty("dimensionTrackOverrides", new ArrayList<>(), () -> "", ConfigTrackOverrides::isValidEntry);
    public static final ModConfigSpec.ConfigValue<List<? extends String>> STRUCTURE_TRACK_OVERRIDES = BUILDER
        .comment("Structure id to track id overrides. Format: \"minecraft:stronghold=battlemusiccrescendo:ambient_stronghold\"")
        .defineListAllowEmpty("structureTrackOverrides", new ArrayList<>(), () -> "", ConfigTrackOverrides::isValidEntry);
    public static final ModConfigSpec.ConfigValue<List<? extends String>> ENTITY_TRACK_OVERRIDES = BUILDER
        .comment("Entity id to track id overrides. Format: \"minecraft:wither=battlemusiccrescendo:boss_dark\"")
        .defineListAllowEmpty("entityTrackOverrides", new ArrayList<>(), () -> "", ConfigTrackOverrides::isValidEntry);

    private CommonConfig() {
    }

    /**
     * Any non-blank string containing a colon passes, so "a:b" is accepted and "stone" is not. The
     * check does not test the characters a ResourceLocation allows.
     */
    private static boolean isResourceLocation(final Object value) {
        return value instanceof String s && !s.isBlank() && s.contains(":");
    }

    /**
     * This must stay after every define call. Static initialisers run in source order, so an entry
     * declared below this line would be added to BUILDER only after the spec was built.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * Reads the config value on each call rather than caching it, so the result follows whatever
     * value the spec currently holds.
     */
    public static boolean isDebugEnabled() {
        return DEBUG.get();
    }
}
