// Stand-in for the host (Minecraft): literal or translatable text, formatted through the active language.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.Objects;

import net.minecraft.locale.Language;

public final class Component {
    private final String text;
    private final boolean translatable;
    private final Object[] args;

    private Component(String text, boolean translatable, Object[] args) {
        this.text = text;
        this.translatable = translatable;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, false, new Object[0]);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, true, args);
    }

    /** The text as shown: a translation key is looked up in the active language, its %s filled with the arguments. */
    public String getString() {
        if (!translatable) {
            return text;
        }
        String pattern = Language.getInstance().getOrDefault(text);
        Object[] shown = Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : String.valueOf(a)).toArray();
        try {
            // String.format also fills %d and the like, while the host supports only %s, %n$s and
            // %% and shows the raw pattern otherwise.
            return String.format(pattern, shown);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Component c && c.translatable == translatable && c.text.equals(text)
                && Arrays.equals(c.args, args);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, translatable, Arrays.hashCode(args));
    }

    @Override
    public String toString() {
        return getString();
    }
}
