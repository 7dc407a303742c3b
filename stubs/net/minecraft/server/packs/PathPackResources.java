// Stand-in for the host (Minecraft): a pack that is a folder on disk.
package net.minecraft.server.packs;

import java.nio.file.Path;

public record PathPackResources(PackLocationInfo location, Path root) implements PackResources {
}
