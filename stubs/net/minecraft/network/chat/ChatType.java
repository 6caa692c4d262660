// Stand-in for Minecraft, written from this project's callers: how a chat message is shown.
package net.minecraft.network.chat;

public class ChatType {
    public record Bound(Component name) {
    }
}
