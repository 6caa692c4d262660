// Stand-in for Minecraft, written from this project's callers: a player receives messages, printed
// as [NAME] text, or [NAME|bar] text on the action bar.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class Player extends Entity {
    public Player(String name, Level level, double x, double y, double z) {
        super(name, level, x, y, z);
    }

    public void sendSystemMessage(Component message) {
        level.getServer().print("[" + getName().getString() + "] " + message);
    }

    public void sendOverlayMessage(Component message) {
        level.getServer().print("[" + getName().getString() + "|bar] " + message);
    }

    public void m_213846_(Component message) {
        sendSystemMessage(message);
    }

    public void m_5661_(Component message, boolean overlay) {
        if (overlay) {
            sendOverlayMessage(message);
        } else {
            sendSystemMessage(message);
        }
    }
}
