// Stand-in for the host (NeoForge): the mod list, with a Config button for each mod that registered a config screen.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;

public class ModListScreen extends Screen {
    private final Screen parent;

    public ModListScreen(Screen parent) {
        super(Component.translatable("fml.menu.mods.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int row = 0;
        for (ModContainer mod : ModLoader.getMods()) {
            int y = 40 + 24 * row++;
            mod.getCustomExtension(IConfigScreenFactory.class).ifPresent(factory -> addRenderableWidget(
                    Button.builder(Component.literal("Config: " + mod.getModId()),
                            b -> minecraft.setScreen(factory.createScreen(minecraft, this))).bounds(width / 2 - 100, y, 200, 20).build()));
        }
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}
