// Stand-in for Minecraft, written from this project's callers: keeps a component's click event;
// colours, bold, underline and hover text are not shown by the stand-in console.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null);
    public static final Style f_131099_ = EMPTY;

    final ClickEvent clickEvent;

    private Style(ClickEvent clickEvent) {
        this.clickEvent = clickEvent;
    }

    public Style withClickEvent(ClickEvent event) {
        return new Style(event);
    }

    public Style m_131142_(ClickEvent event) {
        return withClickEvent(event);
    }

    public Style m_131144_(HoverEvent event) {
        return this;
    }

    public Style withColor(ChatFormatting color) {
        return this;
    }

    public Style m_131140_(ChatFormatting color) {
        return this;
    }

    public Style withBold(Boolean bold) {
        return this;
    }

    public Style m_131136_(Boolean bold) {
        return this;
    }

    public Style withUnderlined(Boolean underlined) {
        return this;
    }
}
