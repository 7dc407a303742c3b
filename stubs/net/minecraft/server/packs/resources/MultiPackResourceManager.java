// Stand-in for the host (Minecraft): a resource manager over a list of packs (bottom to top).
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

public class MultiPackResourceManager implements ResourceManager {
    private final PackType type;
    private final List<PackResources> packs;

    public MultiPackResourceManager(PackType type, List<PackResources> packs) {
        this.type = type;
        this.packs = List.copyOf(packs);
    }

    private Path namespaceFolder(PackResources pack, String namespace) {
        return pack.root().resolve(type.getDirectory()).resolve(namespace);
    }

    @Override
    public Set<String> getNamespaces() {
        Set<String> namespaces = new TreeSet<>();
        for (PackResources pack : packs) {
            Path assets = pack.root().resolve(type.getDirectory());
            if (Files.isDirectory(assets)) {
                try (Stream<Path> children = Files.list(assets)) {
                    children.filter(Files::isDirectory).forEach(p -> namespaces.add(p.getFileName().toString()));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return namespaces;
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation id) {
        List<Resource> stack = getResourceStack(id);
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack.getLast());
    }

    @Override
    public List<Resource> getResourceStack(ResourceLocation id) {
        List<Resource> stack = new ArrayList<>();
        for (PackResources pack : packs) {
            Path file = namespaceFolder(pack, id.getNamespace()).resolve(id.getPath());
            if (Files.isRegularFile(file)) {
                stack.add(new Resource(pack.location().id(), file));
            }
        }
        return stack;
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new TreeMap<>();
        for (PackResources pack : packs) {
            for (String namespace : getNamespaces()) {
                Path namespaceRoot = namespaceFolder(pack, namespace);
                Path folder = namespaceRoot.resolve(path);
                if (!Files.isDirectory(folder)) {
                    continue;
                }
                try (Stream<Path> files = Files.walk(folder)) {
                    // Files ending in .mcmeta are listed too; Minecraft's manager takes them as
                    // metadata of the file they name, not as resources.
                    for (Path file : files.filter(Files::isRegularFile).toList()) {
                        String relative = namespaceRoot.relativize(file).toString().replace('\\', '/');
                        ResourceLocation id;
                        try {
                            id = ResourceLocation.fromNamespaceAndPath(namespace, relative);
                        } catch (IllegalArgumentException e) {
                            continue;
                        }
                        if (filter.test(id)) {
                            found.put(id, new Resource(pack.location().id(), file));
                        }
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return found;
    }
}
