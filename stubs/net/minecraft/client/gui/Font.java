// Stand-in for the host (Minecraft): the text renderer (measures nothing, draws nothing).
package net.minecraft.client.gui;

public class Font {
}
