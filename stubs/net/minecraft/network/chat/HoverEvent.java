// Stand-in for Minecraft, written from this project's callers: hover text, not shown by the console.
package net.minecraft.network.chat;

public class HoverEvent {
    public static class Action {
        public static final Action f_130831_ = new Action();
    }

    public HoverEvent(Action action, Component value) {
    }
}
