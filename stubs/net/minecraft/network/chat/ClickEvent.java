// Stand-in for Minecraft, written from this project's callers: the command a click runs, in the
// Forge edition's form (action and value) and the Fabric edition's (RunCommand).
package net.minecraft.network.chat;

public class ClickEvent {
    public enum Action { RUN_COMMAND }

    final String value;

    public ClickEvent(Action action, String value) {
        this.value = value;
    }

    public static class RunCommand extends ClickEvent {
        public RunCommand(String command) {
            super(Action.RUN_COMMAND, command);
        }
    }
}
