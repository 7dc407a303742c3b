// Stand-in for the host (Minecraft): a named key binding; presses queue up until consumed.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final String name;
    private int keyCode;
    private int clickCount;

    /**
     * Type and category are ignored here; Minecraft keeps both.
     */
    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.keyCode = keyCode;
    }

    public String getName() {
        return name;
    }

    public int getKey() {
        return keyCode;
    }

    /** The user binds the mapping to another key in the controls screen (-1 for none). */
    public void setKey(int keyCode) {
        this.keyCode = keyCode;
    }

    void click() {
        clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }
}
