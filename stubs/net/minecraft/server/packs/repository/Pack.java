// Stand-in for the host (Minecraft): a pack known to a repository, with its pack.mcmeta metadata.
package net.minecraft.server.packs.repository;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;

public class Pack {
    private final PackLocationInfo location;
    private final ResourcesSupplier resources;
    private final Metadata metadata;
    private final PackSelectionConfig selectionConfig;

    public Pack(PackLocationInfo location, ResourcesSupplier resources, Metadata metadata, PackSelectionConfig selectionConfig) {
        this.location = location;
        this.resources = resources;
        this.metadata = metadata;
        this.selectionConfig = selectionConfig;
    }

    /** Reads pack.mcmeta through the primary resources; null when it is missing or unreadable. */
    public static Pack readMetaAndCreate(PackLocationInfo location, ResourcesSupplier resources, PackType type,
            PackSelectionConfig selectionConfig) {
        PackResources primary = resources.openPrimary(location);
        try {
            JsonObject pack = JsonParser.parseString(Files.readString(primary.root().resolve("pack.mcmeta"),
                    StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("pack");
            // The description is read only as a plain string, so a JSON text object fails here and
            // the pack is dropped; Minecraft accepts a full text component.
            Metadata metadata = new Metadata(Component.literal(pack.get("description").getAsString()),
                    pack.get("pack_format").getAsInt());
            return new Pack(location, resources, metadata, selectionConfig);
        } catch (Exception e) {
            LogUtils.getLogger().warn("Failed to read pack {} metadata", location.id(), e);
            return null;
        }
    }

    public String getId() {
        return location.id();
    }

    public boolean isRequired() {
        return selectionConfig.required();
    }

    public Position getDefaultPosition() {
        return selectionConfig.defaultPosition();
    }

    public PackResources open() {
        return resources.openFull(location, metadata);
    }

    public interface ResourcesSupplier {
        PackResources openPrimary(PackLocationInfo location);

        PackResources openFull(PackLocationInfo location, Metadata metadata);
    }

    public record Metadata(Component description, int packFormat) {
    }

    public enum Position {
        TOP,
        BOTTOM
    }
}
