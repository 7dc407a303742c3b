// Stand-in for the host (Minecraft): where a pack comes from.
package net.minecraft.server.packs.repository;

public final class PackSource {
    public static final PackSource DEFAULT = new PackSource();
    public static final PackSource BUILT_IN = new PackSource();

    private PackSource() {
    }
}
