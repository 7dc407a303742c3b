// Stand-in for the host (Minecraft): a draw pass that records the strings it is asked to draw.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final List<String> drawn = new ArrayList<>();

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        drawn.add(text);
        // Adds characters, not Minecraft's pixel width.
        return x + text.length();
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawn.add(text.getString());
    }

    /** Every string drawn in this pass, in order. */
    public List<String> drawnStrings() {
        return drawn;
    }
}
