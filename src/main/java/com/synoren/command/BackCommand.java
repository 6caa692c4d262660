/*
 * Handles the back command for a player: it looks up the location TeleportHistory holds for the
 * player's m_20148_ key and refuses when there is none, when it is already used, when it is older
 * than Config.BACK_TIMEOUT, or when its dimension matches no level. Otherwise it marks the
 * location used and teleports the player there with the saved rotation. Each refusal returns 0 and
 * success returns 1, which Brigadier uses as the result count.
 */
package com.synoren.command;

import com.synoren.config.Config;
import com.synoren.tpa.TeleportHistory;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * TP back to the last recorded location (one-time use).
 */
public class BackCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("back")
                .executes(BackCommand::execute)
        );
    }

    private static int execute(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();

        // Only a ServerPlayer source can go back; anything else gets command.synoren.player_only
        // in red and result 0.
        if (!(source.m_81373_() instanceof ServerPlayer player)) {
            source.m_81352_(Component.m_237115_("command.synoren.player_only")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }

        TeleportHistory.TeleportLocation lastLoc = TeleportHistory.getLastLocation(player.m_20148_());
        // A null entry means nothing was recorded, and a used one was already consumed, which
        // makes each saved location good for one trip.
        if (lastLoc == null || lastLoc.isUsed()) {
            source.m_81352_(Component.m_237115_("command.synoren.no_back_location")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }

        // Check timeout
        int timeout = Config.BACK_TIMEOUT.get();
        if (TeleportHistory.isExpired(player.m_20148_(), timeout)) {
            // The expired entry is cleared before refusing rather than kept for a later attempt.
            TeleportHistory.clearLocation(player.m_20148_());
            source.m_81352_(Component.m_237115_("command.synoren.back_expired")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }

        // Find the target dimension
        ServerLevel targetLevel = null;
        // The first level whose m_46472_ equals the stored dimension is taken; if none matches,
        // targetLevel stays null.
        for (ServerLevel level : source.m_81377_().m_129785_()) {
            if (level.m_46472_().equals(lastLoc.getDimension())) {
                targetLevel = level;
                break;
            }
        }

        // Refusing here leaves the entry unmarked, because markUsed comes only after every check,
        // so a failed attempt does not consume the location.
        if (targetLevel == null) {
            source.m_81352_(Component.m_237115_("command.synoren.back_dimension_unavailable")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }

        // Mark as used
        lastLoc.markUsed();

        double x = lastLoc.getX();
        double y = lastLoc.getY();
        double z = lastLoc.getZ();
        float yRot = lastLoc.getYRot();
        float xRot = lastLoc.getXRot();

        // Teleport to back
        if (player.m_9236_().m_46472_() != targetLevel.m_46472_()) {
            // Changing dimension needs the level-aware call; the same-level branch uses it too,
            // as only that call sends the saved yaw and pitch to the client.
            player.m_8999_(targetLevel, x, y, z, yRot, xRot);
        } else {
            player.m_8999_(targetLevel, x, y, z, yRot, xRot);
            // Only this same-level branch also applies yRot and xRot through m_146922_ and
            // m_146926_ after the call.
            player.m_146922_(yRot);
            player.m_146926_(xRot);
        }

        player.m_213846_(Component.m_237115_("command.synoren.back_success")
                .m_130940_(ChatFormatting.GREEN));

        return 1;
    }
}
