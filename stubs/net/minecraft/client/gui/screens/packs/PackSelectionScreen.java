// Stand-in for the host (Minecraft): moves packs between available and selected; Done hands the repository to the output.
package net.minecraft.client.gui.screens.packs;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;

public class PackSelectionScreen extends Screen {
    private final PackRepository repository;
    private final Consumer<PackRepository> output;
    private final Path packDir;
    private final List<String> selected;

    public PackSelectionScreen(PackRepository repository, Consumer<PackRepository> output, Path packDir, Component title) {
        super(title);
        this.repository = repository;
        this.output = output;
        this.packDir = packDir;
        this.selected = new ArrayList<>(repository.getSelectedIds());
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(width / 2 + 4, height - 27, 150, 20).build());
    }

    /** The ids in the selected column, bottom first. */
    public List<String> selectedIds() {
        return List.copyOf(selected);
    }

    /** The user moves an available pack into the selected column (on top). */
    public void select(String id) {
        if (repository.getPack(id) != null && !selected.contains(id)) {
            selected.add(id);
        }
    }

    /** The user moves a selected pack back to the available column; required packs stay. */
    public void deselect(String id) {
        Pack pack = repository.getPack(id);
        if (pack != null && !pack.isRequired()) {
            selected.remove(id);
        }
    }

    @Override
    public void onClose() {
        repository.setSelected(selected);
        output.accept(repository);
    }
}
