// Stand-in for the host (Minecraft): client resources (assets/) or server data (data/).
package net.minecraft.server.packs;

public enum PackType {
    /**
     * No SERVER_DATA constant here, unlike Minecraft's data/ type.
     */
    CLIENT_RESOURCES("assets");

    private final String directory;

    PackType(String directory) {
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }
}
