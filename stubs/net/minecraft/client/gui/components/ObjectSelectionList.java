// Stand-in for the host (Minecraft): a list of rows, one of them selected; a click goes to the row under it.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends AbstractWidget {
    private final List<E> entries = new ArrayList<>();
    private final int itemHeight;
    private E selected;

    protected ObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.literal(""));
        this.itemHeight = itemHeight;
    }

    public List<E> children() {
        return entries;
    }

    protected void clearEntries() {
        entries.clear();
        selected = null;
    }

    protected int addEntry(E entry) {
        entries.add(entry);
        return entries.size() - 1;
    }

    public E getSelected() {
        return selected;
    }

    public void setSelected(E entry) {
        selected = entry;
    }

    protected int getScrollbarPosition() {
        return getX() + getWidth() / 2 + 124;
    }

    public int getRowWidth() {
        return 220;
    }

    /** The top of the row at the given index. */
    public int getRowTop(int index) {
        return getY() + 4 + index * itemHeight;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!isMouseOver(mouseX, mouseY) || mouseY < getY() + 4) {
            return false;
        }
        // Rows never scroll, so the index comes straight from the offset below the top padding,
        // and any x inside the list counts. Minecraft adds the scroll amount and accepts only
        // clicks within the row's width.
        int index = (int) (mouseY - getY() - 4) / itemHeight;
        return index < entries.size() && entries.get(index).mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (int i = 0; i < entries.size(); i++) {
            entries.get(i).render(graphics, i, getRowTop(i), getX(), getRowWidth(), itemHeight - 4, mouseX, mouseY, false, partialTick);
        }
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        public abstract Component getNarration();

        public abstract void render(GuiGraphics graphics, int index, int top, int left, int width, int height,
                int mouseX, int mouseY, boolean hovering, float partialTick);
    }
}
