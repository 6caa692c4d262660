// Stand-in for Minecraft, written from this project's callers: a player on the server, who can be
// moved to another level.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.portal.TeleportTransition;

public class ServerPlayer extends Player {
    public ServerPlayer(String name, ServerLevel level) {
        super(name, level, 0, 64, 0);
    }

    public ServerLevel level() {
        return (ServerLevel) level;
    }

    /**
     * Ignores deltaMovement, which Minecraft applies as the entity's new motion.
     */
    public void teleport(TeleportTransition transition) {
        m_8999_(transition.newLevel(), transition.position().x(), transition.position().y(), transition.position().z(),
                transition.yRot(), transition.xRot());
        transition.postTeleportTransition().onTransition(this);
    }

    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        this.level = level;
        m_6021_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
    }
}
