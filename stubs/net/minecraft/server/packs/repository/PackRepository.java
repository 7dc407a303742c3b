// Stand-in for the host (Minecraft): the packs its sources offer, and which of them are selected (bottom to top).
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.server.packs.PackResources;

public class PackRepository {
    private final List<RepositorySource> sources;
    private Map<String, Pack> available = Map.of();
    private List<Pack> selected = List.of();

    public PackRepository(RepositorySource... sources) {
        this.sources = new ArrayList<>(Arrays.asList(sources));
    }

    public void addPackFinder(RepositorySource source) {
        sources.add(source);
    }

    /** Asks every source again; the selection keeps the packs still offered, plus the required ones. */
    public void reload() {
        List<String> previous = getSelectedIds().stream().toList();
        Map<String, Pack> found = new TreeMap<>();
        for (RepositorySource source : sources) {
            source.loadPacks(pack -> found.put(pack.getId(), pack));
        }
        available = found;
        setSelected(previous);
    }

    public Pack getPack(String id) {
        return available.get(id);
    }

    public Collection<String> getSelectedIds() {
        return selected.stream().map(Pack::getId).toList();
    }

    public void setSelected(Collection<String> ids) {
        List<Pack> packs = new ArrayList<>();
        for (String id : ids) {
            Pack pack = available.get(id);
            if (pack != null && !packs.contains(pack)) {
                packs.add(pack);
            }
        }
        // Required packs go only to the very top or bottom here; fixedPosition is never consulted,
        // unlike Minecraft's placement, which steps past fixed packs.
        for (Pack pack : available.values()) {
            if (pack.isRequired() && !packs.contains(pack)) {
                if (pack.getDefaultPosition() == Pack.Position.TOP) {
                    packs.add(pack);
                } else {
                    packs.add(0, pack);
                }
            }
        }
        selected = List.copyOf(packs);
    }

    public List<PackResources> openAllSelected() {
        return selected.stream().map(Pack::open).toList();
    }
}
