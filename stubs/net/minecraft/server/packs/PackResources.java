// Stand-in for the host (Minecraft): the files of one pack.
package net.minecraft.server.packs;

import java.nio.file.Path;

/**
 * Minecraft's PackResources has no root(); this one exposes the pack folder.
 */
public interface PackResources {
    PackLocationInfo location();

    /** The pack's folder; its files are read from there. */
    Path root();
}
