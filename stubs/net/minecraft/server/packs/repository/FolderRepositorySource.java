// Stand-in for the host (Minecraft): offers every pack folder (with pack.mcmeta) inside a folder, as "file/<name>".
package net.minecraft.server.packs.repository;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.world.level.validation.DirectoryValidator;

public class FolderRepositorySource implements RepositorySource {
    private final Path folder;
    private final PackType packType;
    private final PackSource packSource;
    private final DirectoryValidator validator;

    public FolderRepositorySource(Path folder, PackType packType, PackSource packSource, DirectoryValidator validator) {
        this.folder = folder;
        this.packType = packType;
        this.packSource = packSource;
        this.validator = validator;
    }

    @Override
    public void loadPacks(Consumer<Pack> packConsumer) {
        if (!Files.isDirectory(folder)) {
            return;
        }
        try (Stream<Path> children = Files.list(folder)) {
            // Only subfolders become packs here, whereas Minecraft's folder source also offers zip
            // files as packs.
            for (Path pack : children.filter(Files::isDirectory).sorted().toList()) {
                if (!validator.isAllowed(pack) || !Files.exists(pack.resolve("pack.mcmeta"))) {
                    continue;
                }
                String name = pack.getFileName().toString();
                PackLocationInfo location = new PackLocationInfo("file/" + name, Component.literal(name), packSource, Optional.empty());
                Pack created = Pack.readMetaAndCreate(location, new PathPackResources.PathResourcesSupplier(pack), packType,
                        new PackSelectionConfig(false, Pack.Position.TOP, false));
                if (created != null) {
                    packConsumer.accept(created);
                }
            }
        } catch (IOException e) {
            LogUtils.getLogger().warn("Failed to list packs in {}", folder, e);
        }
    }
}
