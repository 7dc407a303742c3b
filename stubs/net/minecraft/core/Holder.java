// Stand-in for the host (Minecraft): a registry value that can be asked for its tags.
package net.minecraft.core;

import net.minecraft.tags.TagKey;

public final class Holder<T> {
    private final T value;
    private final Registry<T> registry;

    Holder(T value, Registry<T> registry) {
        this.value = value;
        this.registry = registry;
    }

    public T value() {
        return value;
    }

    public boolean is(TagKey<T> tag) {
        return registry.isInTag(tag, value);
    }
}
