// Stand-in for Minecraft, written from this project's callers: a component with a style and
// appended parts. Translatable text is rendered from LANGUAGE, which the host fills from the mod's
// lang file. Colours and bold are not shown by the stand-in console, so those calls keep nothing.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    public static final Map<String, String> LANGUAGE = new HashMap<>();

    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object... args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    public MutableComponent m_130940_(ChatFormatting formatting) {
        return this;
    }

    public MutableComponent m_130948_(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent m_7220_(Component sibling) {
        return append(sibling);
    }

    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, args).m_130948_(style);
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public String getString() {
        return render(false);
    }

    @Override
    public String toString() {
        // Minecraft's toString gives a debug dump of contents, style and siblings, not the
        // rendered text this stub returns.
        return render(true);
    }

    private String render(boolean clicks) {
        StringBuilder out = new StringBuilder();
        if (key == null) {
            out.append(text);
        } else {
            Object[] shown = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                shown[i] = args[i] instanceof Component part && !clicks ? part.getString() : args[i];
            }
            out.append(String.format(LANGUAGE.getOrDefault(key, key), shown));
        }
        for (Component sibling : siblings) {
            out.append(clicks ? sibling.toString() : sibling.getString());
        }
        if (clicks && style.clickEvent != null) {
            out.append('[').append(style.clickEvent.value).append(']');
        }
        return out.toString();
    }
}
