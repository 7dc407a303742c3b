/*
 * Provides a Minecraft client screen that edits the track JSON files of one music pack folder on
 * disk. init resolves the folder's track directory, sound directory and sounds.json path and
 * prepares the folder. It then builds a scrolling file list on the left and a panel of text boxes
 * and buttons on the right. Clicking a list entry loads that file into the panel; Save rebuilds a
 * JSON object from the panel, writes it to selectedTrackFile, regenerates sounds.json and refills
 * the list. The type, the three condition flags and selectedTrackFile are shared by the panel, the
 * list entries and the button handlers, and every handler relies on the paths and widgets that
 * init sets up first.
 */
package com.norrenor.battlemusiccrescendo.client.musicpack.editor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrenor.battlemusiccrescendo.BattleMusicCrescendo;
import com.norrenor.battlemusiccrescendo.client.musicpack.MusicPackBootstrap;
import com.norrenor.battlemusiccrescendo.client.musicpack.MusicPackFolderOpener;
import com.norrenor.battlemusiccrescendo.client.musicpack.MusicPackSoundsJsonWriter;
import com.norrenor.battlemusiccrescendo.client.musicpack.MusicPackStartup;
import com.norrenor.battlemusiccrescendo.client.musicpack.MusicPackZipImporter;
import com.norrenor.battlemusiccrescendo.common.data.MusicTrackConditions;
import com.norrenor.battlemusiccrescendo.common.data.MusicTrackConditionsJson;
import com.norrenor.battlemusiccrescendo.common.data.MusicTrackType;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class MusicPackEditorScreen extends Screen {
    /**
     * Pretty-printing Gson used by saveSelected, so saved track files are indented and readable by
     * hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Screen that onClose returns to.
     */
    private final Screen parent;

    /**
     * The list and buttons are kept in fields so other methods can change them later, for example
     * selectFile and newTrack relabel typeButton and refreshToggleButtons relabels the three
     * condition buttons.
     */
    private TrackList list;
    private Button filterButton;
    private Button typeButton;
    private Button bossButton;
    private Button pvpButton;
    private Button criticalButton;
    private Button previewVolumeButton;

    /**
     * Panel inputs: selectFile fills them from a file, newTrack fills them with defaults, and
     * saveSelected reads them back.
     */
    private EditBox idBox;
    private EditBox soundBox;
    private EditBox priorityBox;
    private EditBox oggFileBox;
    private EditBox dimensionsBox;
    private EditBox biomesBox;
    private EditBox structuresBox;
    private EditBox entityTagsBox;
    private EditBox minEnemyBox;

    /**
     * Track type being edited, saved lower-cased under "type"; it changes only through the type
     * button, selectFile or newTrack.
     */
    private MusicTrackType type = MusicTrackType.COMBAT;
    /**
     * Decides which files refreshTrackList adds to the list.
     */
    private FilterMode filterMode = FilterMode.ALL;
    /**
     * Condition flags shown by the three toggle buttons and written into the saved conditions
     * object.
     */
    private boolean conditionBoss;
    private boolean conditionPvp;
    private boolean conditionCritical;

    /**
     * Set in init from the example pack folder; every file operation on this screen is relative to
     * these paths.
     */
    private Path packFolder;
    private Path tracksFolder;
    private Path soundsFolder;
    private Path soundsJson;
    /**
     * File that Save writes to; null until an entry is loaded or New is pressed. It also drives
     * the row highlight and is reselected after a list refresh.
     */
    private Path selectedTrackFile;

    public MusicPackEditorScreen(Screen parent) {
        super(Component.translatable("battlemusiccrescendo.musicpack.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // init runs each time the screen is opened or resized, so these paths are recomputed each
        // time from examplePackFolder.
        packFolder = MusicPackPaths.examplePackFolder();
        tracksFolder = packFolder.resolve("assets").resolve("battlemusiccrescendo").resolve("music_tracks");
        soundsFolder = packFolder.resolve("assets").resolve("battlemusiccrescendo").resolve("sounds").resolve("music");
        soundsJson = packFolder.resolve("assets").resolve("battlemusiccrescendo").resolve("sounds.json");

        // A preparation failure is only logged, and the screen still builds; later listing and
        // saving then report their own IO errors.
        try {
            Files.createDirectories(tracksFolder);
            Files.createDirectories(soundsFolder);
            ensurePackMcmeta(packFolder);
            MusicPackBootstrap.ensureExamplePack(packFolder);
            // sounds.json is rebuilt at open only when hasTrackJson reports track files, so a
            // folder without tracks is left without a rebuild.
            if (MusicPackBootstrap.hasTrackJson(packFolder)) {
                MusicPackSoundsJsonWriter.rebuild(packFolder);
            }
        } catch (IOException e) {
            BattleMusicCrescendo.LOGGER.error("Failed preparing music pack folder {}", packFolder, e);
        }

        // Left column: x=10, width 230, four 20-high buttons at y=28, 50, 72 and 94 (22 apart),
        // with the list starting at y=118 just below them.
        int left = 10;
        int listWidth = 230;
        int listTop = 118;
        int listBottom = this.height - 36;

        // Cycling the filter relabels the button and refills the list; refreshTrackList reselects
        // the current file if it still passes the new filter.
        filterButton = Button.builder(this.filterLabel(), btn -> {
            this.filterMode = this.filterMode.next();
            btn.setMessage(this.filterLabel());
            this.refreshTrackList();
        }).bounds(left, 28, listWidth, 20).build();
        this.addRenderableWidget(filterButton);

        this.addRenderableWidget(Button.builder(
                Component.translatable("battlemusiccrescendo.musicpack.install_example"),
                btn -> this.installExamplePack()).bounds(left, 50, listWidth, 20).build());

        this.addRenderableWidget(Button.builder(
                Component.translatable("battlemusiccrescendo.musicpack.open_folder"),
                btn -> this.openPackFolder()).bounds(left, 72, listWidth, 20).build());

        this.addRenderableWidget(Button.builder(
                Component.translatable("battlemusiccrescendo.musicpack.import_zip"),
                btn -> this.importZipPacks()).bounds(left, 94, listWidth, 20).build());

        // The list is 18 pixels per row and fills the space from y=118, below the import button, down
        // to 36 pixels above the bottom of the screen.
        this.list = new TrackList(this.minecraft, listWidth, listBottom - listTop, listTop, 18);
        // The list constructor takes no x, so it is moved to the left margin here.
        this.list.setX(left);
        this.addRenderableWidget(this.list);

        // The panel starts 10 px right of the list: 10 + 230 + 10 = 250, the same x that render
        // uses for the file name. It runs to 10 px from the right edge, so on an 800-wide screen
        // panelW is 800 - 250 - 10 = 540.
        int panelX = left + listWidth + 10;
        int panelW = this.width - panelX - 10;
        int y = 28;

        // Rows step by 22: 18-high boxes with a 4 px gap.
        this.idBox = this.field(panelX, y, panelW, "id");
        y += 22;
        this.soundBox = this.field(panelX, y, panelW, "sound");
        y += 22;
        // Priority and ogg share one row: priority is 70 wide, and the ogg box starts 80 px in and
        // takes the remaining width.
        this.priorityBox = this.field(panelX, y, 70, "priority");
        this.oggFileBox = this.field(panelX + 80, y, panelW - 80, "ogg");
        y += 22;

        // Changing the type only changes the field; nothing reaches disk until Save.
        this.typeButton = Button.builder(this.typeLabel(), btn -> {
            this.type = nextType(this.type);
            btn.setMessage(this.typeLabel());
        }).bounds(panelX, y, 140, 20).build();
        this.addRenderableWidget(this.typeButton);

        // The volume lives in MusicPreviewPlayer, not on this screen, so the label is read back
        // after cycling.
        this.previewVolumeButton = Button.builder(this.previewVolumeLabel(), btn -> {
            MusicPreviewPlayer.cyclePreviewVolume();
            btn.setMessage(this.previewVolumeLabel());
        }).bounds(panelX + 150, y, 120, 20).build();
        this.addRenderableWidget(this.previewVolumeButton);
        // With the rows above, the type row sits at y=94 and this gap moves y to 120, and the
        // condition boxes start at 132.
        y += 26;

        this.graphicsLabel(panelX, y, "battlemusiccrescendo.musicpack.conditions");
        y += 12;
        this.dimensionsBox = this.field(panelX, y, panelW, "dimensions");
        y += 22;
        this.biomesBox = this.field(panelX, y, panelW, "biomes");
        y += 22;
        this.structuresBox = this.field(panelX, y, panelW, "structures");
        y += 22;
        this.entityTagsBox = this.field(panelX, y, panelW, "entity_tags");
        y += 22;
        this.minEnemyBox = this.field(panelX, y, 80, "min_enemies");
        y += 22;

        // Each toggle gets a setter lambda, so one shared click handler can write the right flag;
        // 64-wide buttons are placed 70 apart.
        this.bossButton = this.toggleButton(panelX, y, "boss", this.conditionBoss, value -> this.conditionBoss = value);
        this.pvpButton = this.toggleButton(panelX + 70, y, "pvp", this.conditionPvp, value -> this.conditionPvp = value);
        this.criticalButton = this.toggleButton(panelX + 140, y, "critical", this.conditionCritical, value -> this.conditionCritical = value);
        y += 28;

        // Save, New and Reload sit 96 px apart; the next row holds Play, Stop and Export.
        this.addRenderableWidget(Button.builder(Component.translatable("battlemusiccrescendo.musicpack.save"), btn -> this.saveSelected())
                .bounds(panelX, y, 90, 20).build());
        this.addRenderableWidget(Button.builder(Component.translatable("battlemusiccrescendo.musicpack.new"), btn -> this.newTrack())
                .bounds(panelX + 96, y, 90, 20).build());
        this.addRenderableWidget(Button.builder(Component.translatable("battlemusiccrescendo.musicpack.reload"), btn -> this.reloadResources())
                .bounds(panelX + 192, y, 90, 20).build());
        y += 24;
        this.addRenderableWidget(Button.builder(Component.translatable("battlemusiccrescendo.musicpack.play"), btn -> this.playSelected())
                .bounds(panelX, y, 90, 20).build());
        this.addRenderableWidget(Button.builder(Component.translatable("battlemusiccrescendo.musicpack.stop"), btn -> MusicPreviewPlayer.stop())
                .bounds(panelX + 96, y, 90, 20).build());
        this.addRenderableWidget(Button.builder(Component.translatable("battlemusiccrescendo.musicpack.export_zip"), btn -> this.exportZip())
                .bounds(panelX + 192, y, 120, 20).build());

        // The Done button sits 28 px above the bottom, below the list, which ends 36 px above it.
        this.addRenderableWidget(Button.builder(Component.translatable("gui.done"), btn -> this.onClose())
                .bounds(left, this.height - 28, 100, 20).build());

        // refreshTrackList only sets the list selection, not the panel, so the chosen entry is
        // loaded here to fill the fields on open.
        this.refreshTrackList();
        if (this.list.getSelected() != null) {
            this.selectFile(this.list.getSelected().file);
        }
    }

    /**
     * Creates an 18-high text box, registers it and returns it; the 512-character cap leaves room
     * for long comma-separated lists.
     */
    private EditBox field(int x, int y, int w, String hint) {
        EditBox box = new EditBox(this.font, x, y, w, 18, Component.literal(hint));
        box.setMaxLength(512);
        this.addRenderableWidget(box);
        return box;
    }

    /**
     * The handler reads the live flag through readToggle instead of the captured value, which is
     * only the starting state and would be stale after the first click. It flips the flag, stores
     * it through the setter, relabels itself, then relabels all three buttons.
     */
    private Button toggleButton(int x, int y, String key, boolean value, Consumer<Boolean> setter) {
        Button btn = Button.builder(this.toggleLabel(key, value), b -> {
            boolean next = !this.readToggle(key);
            setter.accept(next);
            b.setMessage(this.toggleLabel(key, next));
            this.refreshToggleButtons();
        }).bounds(x, y, 64, 20).build();
        this.addRenderableWidget(btn);
        return btn;
    }

    /**
     * Maps a toggle key to its flag; an unknown key reads as false.
     */
    private boolean readToggle(String key) {
        return switch (key) {
            case "boss" -> this.conditionBoss;
            case "pvp" -> this.conditionPvp;
            case "critical" -> this.conditionCritical;
            default -> false;
        };
    }

    /**
     * Relabels all three toggles after flags change in bulk, as in selectFile and newTrack.
     */
    private void refreshToggleButtons() {
        this.bossButton.setMessage(this.toggleLabel("boss", this.conditionBoss));
        this.pvpButton.setMessage(this.toggleLabel("pvp", this.conditionPvp));
        this.criticalButton.setMessage(this.toggleLabel("critical", this.conditionCritical));
    }

    /**
     * Uses the translation key "battlemusiccrescendo.musicpack.cond.<key>" with the translated
     * on/off word as its argument.
     */
    private Component toggleLabel(String key, boolean on) {
        return Component.translatable("battlemusiccrescendo.musicpack.cond." + key,
                Component.translatable(on ? "options.on" : "options.off"));
    }

    /**
     * ALL has its own key; the other modes pass the enum name, such as "BOSS", as the argument.
     */
    private Component filterLabel() {
        if (this.filterMode == FilterMode.ALL) {
            return Component.translatable("battlemusiccrescendo.musicpack.filter.all");
        }
        return Component.translatable("battlemusiccrescendo.musicpack.filter", this.filterMode.name());
    }

    private Component typeLabel() {
        return Component.translatable("battlemusiccrescendo.musicpack.type", this.type.name());
    }

    /**
     * Shows the volume as a whole percent with Locale.ROOT, so 0.75 becomes "75%" whatever the
     * system locale.
     */
    private Component previewVolumeLabel() {
        return Component.translatable("battlemusiccrescendo.musicpack.preview_volume",
                String.format(Locale.ROOT, "%.0f%%", MusicPreviewPlayer.previewVolume() * 100.0f));
    }

    // The conditions label itself is drawn in render().
    private void graphicsLabel(int x, int y, String key) {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(this.font, this.title, this.width / 2, 8, 0xFFFFFF);
        graphics.drawString(this.font, Component.translatable("battlemusiccrescendo.musicpack.conditions").getString(),
                250, 166, 0xAAAAAA, false);
        graphics.drawString(this.font, this.packFolder.toString(), 10, this.height - 12, 0x888888, false);
        // When the list has no rows, an orange hint is drawn 24 px below the list top. A second
        // line appears only under a non-ALL filter, since the folder may hold files that the
        // filter hides.
        if (this.list.children().isEmpty()) {
            int hintY = this.list.getY() + 24;
            graphics.drawString(this.font, Component.translatable("battlemusiccrescendo.musicpack.empty_hint").getString(),
                    this.list.getX() + 4, hintY, 0xFFAA00, false);
            if (this.filterMode != FilterMode.ALL) {
                graphics.drawString(this.font, Component.translatable("battlemusiccrescendo.musicpack.empty_filter").getString(),
                        this.list.getX() + 4, hintY + 12, 0xAAAAAA, false);
            }
        }
        // Shows the file Save will write, which after New is new_track.json even before it exists
        // on disk.
        if (this.selectedTrackFile != null) {
            graphics.drawString(this.font, this.selectedTrackFile.getFileName().toString(), 250, 16, 0xFFFFFF, false);
        }
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * On success it rebuilds sounds.json, refills the list, and selects and loads the first entry.
     * A rebuild failure is only logged, and the list is refreshed anyway. Messages go to the
     * action bar, since the overlay flag is true, and only when a player exists.
     */
    private void installExamplePack() {
        if (MusicPackBootstrap.installExamplePack(this.packFolder, true)) {
            try {
                MusicPackSoundsJsonWriter.rebuild(this.packFolder);
            } catch (IOException e) {
                BattleMusicCrescendo.LOGGER.warn("Failed rebuilding sounds.json after example install", e);
            }
            this.refreshTrackList();
            if (!this.list.children().isEmpty()) {
                this.list.setSelected(this.list.children().getFirst());
                this.selectFile(this.list.getSelected().file);
            }
            if (this.minecraft.player != null) {
                this.minecraft.player.displayClientMessage(
                        Component.translatable("battlemusiccrescendo.musicpack.installed"), true);
            }
        } else if (this.minecraft.player != null) {
            this.minecraft.player.displayClientMessage(
                    Component.translatable("battlemusiccrescendo.musicpack.install_failed"), true);
        }
    }

    /**
     * On failure two chat lines are sent: the opener's own path message and a failure message
     * carrying the absolute, normalized folder path.
     */
    private void openPackFolder() {
        if (MusicPackFolderOpener.open(this.packFolder)) {
            this.notifyPlayer(Component.translatable("battlemusiccrescendo.musicpack.open_folder_ok"));
        } else {
            this.notifyPlayer(MusicPackFolderOpener.pathMessage(this.packFolder));
            this.notifyPlayer(Component.translatable("battlemusiccrescendo.musicpack.open_folder_failed",
                    this.packFolder.toAbsolutePath().normalize()));
        }
    }

    /**
     * Sends to chat, not the action bar; with no player, as on the title screen, the text goes to
     * the log.
     */
    private void notifyPlayer(Component message) {
        if (this.minecraft.player != null) {
            this.minecraft.player.displayClientMessage(message, false);
        } else {
            BattleMusicCrescendo.LOGGER.info(message.getString());
        }
    }

    /**
     * Stops any preview before handing control back to the parent screen.
     */
    @Override
    public void onClose() {
        MusicPreviewPlayer.stop();
        this.minecraft.setScreen(this.parent);
    }

    /**
     * Rebuilds the list from disk. It takes only the folder's direct children whose names end in
     * ".json", sorts them by file name, reads each type and keeps those the filter passes. It then
     * reselects the entry whose path equals the previous selection, otherwise the first entry,
     * otherwise nothing. It never changes selectedTrackFile or the panel, so when the old file is
     * filtered out the panel still shows it while the first row is selected. A missing folder
     * leaves the list empty.
     */
    private void refreshTrackList() {
        Path previous = this.selectedTrackFile;
        this.list.clearAll();
        try {
            if (!Files.exists(this.tracksFolder)) {
                return;
            }
            List<Path> files;
            // Try-with-resources closes the directory stream that Files.list opens.
            try (Stream<Path> listed = Files.list(this.tracksFolder)) {
                files = listed
                        .filter(p -> p.toString().endsWith(".json"))
                        .sorted(Comparator.comparing(p -> p.getFileName().toString()))
                        .toList();
            }
            // Every listed file is read and parsed once here just to learn its type.
            for (Path file : files) {
                MusicTrackType trackType = this.readTrackType(file);
                if (this.filterMode.matches(trackType)) {
                    this.list.addPath(file, trackType);
                }
            }
        } catch (IOException e) {
            BattleMusicCrescendo.LOGGER.error("Failed listing tracks in {}", this.tracksFolder, e);
        }
        if (previous != null) {
            for (TrackEntry entry : this.list.children()) {
                if (entry.file.equals(previous)) {
                    this.list.setSelected(entry);
                    return;
                }
            }
        }
        if (!this.list.children().isEmpty()) {
            this.list.setSelected(this.list.children().getFirst());
        }
    }

    /**
     * A missing "type" counts as "combat", and any read or parse error also yields COMBAT, so a
     * broken file still appears in the list, under ALL and COMBAT.
     */
    private MusicTrackType readTrackType(Path file) {
        try {
            JsonObject root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
            return MusicTrackType.fromString(root.has("type") ? root.get("type").getAsString() : "combat");
        } catch (Exception e) {
            return MusicTrackType.COMBAT;
        }
    }

    /**
     * selectedTrackFile is set before parsing, so even if reading fails, Save targets this file.
     * The fields keep whatever values they had, updated only up to the failing step. A missing id
     * gives "" and a missing priority gives "30".
     */
    private void selectFile(Path file) {
        this.selectedTrackFile = file;
        try {
            JsonObject root = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
            this.idBox.setValue(root.has("id") ? root.get("id").getAsString() : "");
            this.priorityBox.setValue(root.has("priority") ? Integer.toString(root.get("priority").getAsInt()) : "30");
            this.type = MusicTrackType.fromString(root.has("type") ? root.get("type").getAsString() : "combat");
            this.typeButton.setMessage(this.typeLabel());

            // ogg_file wins when present; otherwise it is derived from sound, so
            // "battlemusiccrescendo:music.boss_theme" gives "boss_theme.ogg".
            if (root.has("ogg_file")) {
                this.oggFileBox.setValue(root.get("ogg_file").getAsString());
            } else {
                this.oggFileBox.setValue(deriveOggFileName(root.has("sound") ? root.get("sound").getAsString() : ""));
            }
            // A blank or missing sound falls back to the ogg name without its extension, so
            // "boss_theme.ogg" gives "boss_theme", with no namespace.
            if (root.has("sound") && !root.get("sound").getAsString().isBlank()) {
                this.soundBox.setValue(root.get("sound").getAsString());
            } else {
                this.soundBox.setValue(soundIdFromOggFile(this.oggFileBox.getValue()));
            }

            // A file without a "conditions" object passes null to fromJson.
            MusicTrackConditions conditions = MusicTrackConditions.fromJson(root.has("conditions") ? root.getAsJsonObject("conditions") : null);
            this.dimensionsBox.setValue(MusicTrackConditionsJson.joinList(conditions.dimensions()));
            this.biomesBox.setValue(MusicTrackConditionsJson.joinList(conditions.biomes()));
            this.structuresBox.setValue(MusicTrackConditionsJson.joinList(conditions.structures()));
            this.entityTagsBox.setValue(MusicTrackConditionsJson.joinList(conditions.entityTags()));
            this.minEnemyBox.setValue(Integer.toString(conditions.minEnemyCount()));
            this.conditionBoss = conditions.boss();
            this.conditionPvp = conditions.pvp();
            this.conditionCritical = conditions.criticalHealth();
            this.refreshToggleButtons();
        } catch (Exception e) {
            BattleMusicCrescendo.LOGGER.error("Failed reading track json {}", file, e);
        }
    }

    /**
     * Only sets the target path and default values in memory: nothing is written and the list is
     * unchanged until Save, which would replace any existing new_track.json.
     */
    private void newTrack() {
        this.selectedTrackFile = this.tracksFolder.resolve("new_track.json");
        this.idBox.setValue("battlemusiccrescendo:new_track");
        this.soundBox.setValue("battlemusiccrescendo:music.new_track");
        this.priorityBox.setValue("30");
        this.oggFileBox.setValue("new_track.ogg");
        this.type = MusicTrackType.COMBAT;
        this.typeButton.setMessage(this.typeLabel());
        this.dimensionsBox.setValue("");
        this.biomesBox.setValue("");
        this.structuresBox.setValue("");
        this.entityTagsBox.setValue("");
        this.minEnemyBox.setValue("0");
        this.conditionBoss = false;
        this.conditionPvp = false;
        this.conditionCritical = false;
        this.refreshToggleButtons();
    }

    /**
     * Does nothing without a selected file. The saved object always gets min_duration_ticks 200,
     * fade_in_ticks 60, fade_out_ticks 80 and loop true, whatever the file held before. After
     * writing, sounds.json is rebuilt and the list refreshed, so a newly saved file appears and is
     * reselected when the filter passes it.
     */
    private void saveSelected() {
        if (this.selectedTrackFile == null) {
            return;
        }
        try {
            Files.createDirectories(this.tracksFolder);
            Files.createDirectories(this.soundsFolder);
            // Arguments follow fromEditorFields' parameter order, and the fourth is passed as an
            // empty string.
            MusicTrackConditions conditions = MusicTrackConditionsJson.fromEditorFields(
                    this.dimensionsBox.getValue(),
                    this.biomesBox.getValue(),
                    this.structuresBox.getValue(),
                    "",
                    this.entityTagsBox.getValue(),
                    this.minEnemyBox.getValue(),
                    this.conditionBoss,
                    this.conditionPvp,
                    this.conditionCritical);

            JsonObject root = new JsonObject();
            root.addProperty("id", this.idBox.getValue());
            // The ogg name gains ".ogg" if it lacks one, so "boss" becomes "boss.ogg". A blank
            // sound box then becomes "boss".
            String oggFile = normalizeOgg(this.oggFileBox.getValue());
            String sound = this.soundBox.getValue();
            if (sound == null || sound.isBlank()) {
                sound = soundIdFromOggFile(oggFile);
            }
            root.addProperty("sound", sound);
            root.addProperty("ogg_file", oggFile);
            root.addProperty("type", this.type.name().toLowerCase(Locale.ROOT));
            // A non-numeric priority falls back to 30: "abc" gives 30, and " 45 " gives 45 after
            // trimming.
            root.addProperty("priority", parseInt(this.priorityBox.getValue(), 30));
            root.addProperty("min_duration_ticks", 200);
            root.addProperty("fade_in_ticks", 60);
            root.addProperty("fade_out_ticks", 80);
            root.addProperty("loop", true);
            root.add("conditions", MusicTrackConditionsJson.toJson(conditions));

            // The whole file is replaced. Failures earlier in the try leave the file on disk
            // untouched.
            Files.writeString(this.selectedTrackFile, GSON.toJson(root), StandardCharsets.UTF_8);
            MusicPackSoundsJsonWriter.rebuild(this.packFolder);
            this.refreshTrackList();
            if (this.minecraft.player != null) {
                this.minecraft.player.displayClientMessage(Component.translatable("battlemusiccrescendo.musicpack.saved"), true);
            }
        } catch (IOException e) {
            BattleMusicCrescendo.LOGGER.error("Failed saving music pack track {}", this.selectedTrackFile, e);
        }
    }

    /**
     * Imports zips from the packs root folder and reports the returned names. Only when at least
     * one was imported does it re-ensure the example pack, refill the list and run a reload.
     */
    private void importZipPacks() {
        List<String> imported = MusicPackZipImporter.importAllZips(MusicPackPaths.rootFolder());
        if (imported.isEmpty()) {
            this.notifyPlayer(Component.translatable("battlemusiccrescendo.musicpack.import_zip_none",
                    MusicPackPaths.rootFolder().toAbsolutePath().normalize()));
        } else {
            this.notifyPlayer(Component.translatable("battlemusiccrescendo.musicpack.import_zip_ok",
                    String.join(", ", imported)));
            MusicPackBootstrap.ensureExamplePack(this.packFolder);
            this.refreshTrackList();
            this.reloadResources();
        }
    }

    /**
     * The reload message is shown without checking any result from refreshSelection.
     */
    private void reloadResources() {
        MusicPackStartup.refreshSelection(this.minecraft);
        if (this.minecraft.player != null) {
            this.minecraft.player.displayClientMessage(Component.translatable("battlemusiccrescendo.musicpack.reloaded"), true);
        }
    }

    /**
     * A blank box does nothing. The id must parse and be present in the sound event registry; a
     * missing entry shows a message, and a malformed id throws and is logged.
     */
    private void playSelected() {
        String soundId = this.soundBox.getValue();
        if (soundId == null || soundId.isBlank()) {
            return;
        }
        try {
            ResourceLocation id = ResourceLocation.parse(soundId);
            if (BuiltInRegistries.SOUND_EVENT.get(id) == null) {
                if (this.minecraft.player != null) {
                    this.minecraft.player.displayClientMessage(
                            Component.translatable("battlemusiccrescendo.musicpack.sound_missing", soundId), true);
                }
                return;
            }
            MusicPreviewPlayer.play(id);
        } catch (Exception e) {
            BattleMusicCrescendo.LOGGER.error("Failed playing sound {}", soundId, e);
        }
    }

    /**
     * The zip is written beside the pack folder as "<folder name>.zip", so packs/example gives
     * packs/example.zip.
     */
    private void exportZip() {
        try {
            Path out = this.packFolder.getParent().resolve(this.packFolder.getFileName().toString() + ".zip");
            MusicPackExporter.exportToZip(this.packFolder, out);
            if (this.minecraft.player != null) {
                this.minecraft.player.displayClientMessage(
                        Component.translatable("battlemusiccrescendo.musicpack.exported", out.getFileName().toString()), true);
            }
        } catch (IOException e) {
            BattleMusicCrescendo.LOGGER.error("Failed exporting music pack zip", e);
        }
    }

    /**
     * Worked example: "battlemusiccrescendo:music.boss_theme" drops the namespace to
     * "music.boss_theme", dots become slashes giving "music/boss_theme", the "music/" prefix is
     * removed, and the result is "boss_theme.ogg". "music.combat.a" gives "combat/a.ogg".
     */
    private static String deriveOggFileName(String sound) {
        String ogg = sound.contains(":") ? sound.substring(sound.indexOf(':') + 1) : sound;
        ogg = ogg.replace('.', '/');
        if (ogg.startsWith("music/")) {
            ogg = ogg.substring("music/".length());
        }
        return ogg + ".ogg";
    }

    /**
     * Adds ".ogg" only when the name does not already end with it; the check is case-sensitive, so
     * "a.OGG" becomes "a.OGG.ogg".
     */
    private static String normalizeOgg(String name) {
        return name.endsWith(".ogg") ? name : name + ".ogg";
    }

    private static String stripOggExtension(String name) {
        return name.endsWith(".ogg") ? name.substring(0, name.length() - 4) : name;
    }

    /**
     * Trims the name and treats null as "". "  x.ogg " gives "x", and "" gives ".ogg" and then "".
     */
    private static String soundIdFromOggFile(String oggFile) {
        return stripOggExtension(normalizeOgg(oggFile == null ? "" : oggFile.trim()));
    }

    /**
     * Writes a pack.mcmeta only when none exists, so an existing file is never replaced.
     */
    private static void ensurePackMcmeta(Path packFolder) throws IOException {
        Path mcmeta = packFolder.resolve("pack.mcmeta");
        if (Files.exists(mcmeta)) {
            return;
        }
        Files.writeString(mcmeta, """
                {
                  "pack": {
                    "pack_format": 34,
                    "description": "BMC Music Pack"
                  }
                }
                """, StandardCharsets.UTF_8);
    }

    /**
     * Any failure, such as null text, non-digits or a value past int range, returns the fallback.
     */
    private static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * Cycles through MusicTrackType in declaration order and wraps from the last constant back to
     * the first.
     */
    private static MusicTrackType nextType(MusicTrackType current) {
        MusicTrackType[] values = MusicTrackType.values();
        return values[(current.ordinal() + 1) % values.length];
    }

    /**
     * ALL plus one mode per track type; matches compares each mode with its MusicTrackType
     * constant explicitly, not by name.
     */
    private enum FilterMode {
        ALL,
        TENSION,
        COMBAT,
        INTENSE,
        BOSS,
        PVP,
        VICTORY,
        DEFEAT,
        AMBIENT;

        /**
         * Wraps around, so AMBIENT goes back to ALL.
         */
        FilterMode next() {
            FilterMode[] values = values();
            return values[(this.ordinal() + 1) % values.length];
        }

        boolean matches(MusicTrackType type) {
            if (this == ALL) {
                return true;
            }
            return switch (this) {
                case TENSION -> type == MusicTrackType.TENSION;
                case COMBAT -> type == MusicTrackType.COMBAT;
                case INTENSE -> type == MusicTrackType.INTENSE;
                case BOSS -> type == MusicTrackType.BOSS;
                case PVP -> type == MusicTrackType.PVP;
                case VICTORY -> type == MusicTrackType.VICTORY;
                case DEFEAT -> type == MusicTrackType.DEFEAT;
                case AMBIENT -> type == MusicTrackType.AMBIENT;
                default -> true;
            };
        }
    }

    /**
     * Subclass that lets the outer screen call the protected clearEntries and addEntry of
     * ObjectSelectionList.
     */
    private final class TrackList extends ObjectSelectionList<TrackEntry> {
        TrackList(Minecraft mc, int width, int height, int y, int itemHeight) {
            super(mc, width, height, y, itemHeight);
        }

        void clearAll() {
            super.clearEntries();
        }

        void addPath(Path file, MusicTrackType trackType) {
            super.addEntry(new TrackEntry(file, trackType));
        }

        @Override
        protected int getScrollbarPosition() {
            // Puts the scrollbar 6 px in from the list's right edge.
            return this.getX() + this.getWidth() - 6;
        }

        @Override
        public int getRowWidth() {
            // Rows are 10 px narrower than the list, leaving room for the scrollbar.
            return this.getWidth() - 10;
        }
    }

    /**
     * One row, holding a file path and the type read when the list was built.
     */
    private final class TrackEntry extends ObjectSelectionList.Entry<TrackEntry> {
        private final Path file;
        private final MusicTrackType trackType;

        TrackEntry(Path file, MusicTrackType trackType) {
            this.file = file;
            this.trackType = trackType;
        }

        @Override
        public Component getNarration() {
            return Component.literal("[" + this.trackType.name() + "] " + this.file.getFileName());
        }

        @Override
        public void render(GuiGraphics graphics, int index, int y, int x,
                           int entryWidth, int entryHeight,
                           int mouseX, int mouseY,
                           boolean hovered, float partialTick) {
            // The highlight compares against selectedTrackFile, the file being edited, rather than
            // the list's own selection.
            int color = MusicPackEditorScreen.this.selectedTrackFile != null
                    && MusicPackEditorScreen.this.selectedTrackFile.equals(this.file) ? 0xFFFFAA : 0xFFFFFF;
            // The type is cut to at most three letters, so INTENSE shows as "[INT]"; the min guard
            // covers names shorter than three.
            String label = "[" + this.trackType.name().substring(0, Math.min(3, this.trackType.name().length())) + "] "
                    + this.file.getFileName();
            graphics.drawString(MusicPackEditorScreen.this.font, label, x + 2, y + 4, color, false);
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            MusicPackEditorScreen.this.list.setSelected(this);
            MusicPackEditorScreen.this.selectFile(this.file);
            return true;
        }
    }
}
