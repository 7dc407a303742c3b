// Stand-in for the host (Minecraft): the files of the selected packs, the top pack winning.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    Set<String> getNamespaces();

    Optional<Resource> getResource(ResourceLocation id);

    /** The file from every pack that has it, bottom pack first. */
    List<Resource> getResourceStack(ResourceLocation id);

    /** Every file below "<namespace>/<path>/" whose id passes the filter, keyed "<namespace>:<path>/<file>". */
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);
}
