// Stand-in for the host (Minecraft): one clip of a sound event (an .ogg under sounds/).
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public record Sound(ResourceLocation location) {
}
