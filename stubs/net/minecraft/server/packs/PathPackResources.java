// Stand-in for the host (Minecraft): a pack that is a folder on disk.
package net.minecraft.server.packs;

import java.nio.file.Path;

import net.minecraft.server.packs.repository.Pack;

public record PathPackResources(PackLocationInfo location, Path root) implements PackResources {
    /** Opens the folder as the pack's resources. */
    public record PathResourcesSupplier(Path content) implements Pack.ResourcesSupplier {
        @Override
        public PackResources openPrimary(PackLocationInfo location) {
            return new PathPackResources(location, content);
        }

        @Override
        public PackResources openFull(PackLocationInfo location, Pack.Metadata metadata) {
            return new PathPackResources(location, content);
        }
    }
}
