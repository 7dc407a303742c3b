// Stand-in for the host (Minecraft): the title screen, with its Mods (NeoForge) and Options buttons.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.gui.ModListScreen;

public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.translatable("narrator.screen.title"));
    }

    @Override
    protected void init() {
        // Only these two buttons; Minecraft's title screen also has singleplayer, multiplayer,
        // quit and other buttons.
        addRenderableWidget(Button.builder(Component.translatable("menu.options"),
                b -> minecraft.setScreen(new OptionsScreen(this, minecraft.options)))
                .bounds(width / 2 - 100, height / 4 + 84, 98, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("fml.menu.mods"),
                b -> minecraft.setScreen(new ModListScreen(this)))
                .bounds(width / 2 + 2, height / 4 + 84, 98, 20).build());
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
