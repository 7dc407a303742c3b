// Stand-in for the host (Minecraft): the client options the mod reads, and the registered key mappings.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    public boolean hideGui;
    /**
     * A list here; Minecraft's field is an array.
     */
    public final List<KeyMapping> keyMappings = new ArrayList<>();
}
