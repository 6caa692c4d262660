/*
 * Handles the tpdeny command: removes the request TpaManager holds for the caller as target and
 * tells both sides. The target's message uses the stored requester name, and the requester is
 * messaged only if found online.
 */
package com.synoren.command;

import com.synoren.tpa.TpaManager;
import com.synoren.tpa.TpaRequest;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Implementation of the /tpdeny command.
 * Deny a teleport request from another player.
 */
public class TpdenyCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.m_82127_("tpdeny")
                        .executes(TpdenyCommand::execute)
        );
    }

    private static int execute(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();

        if (!(source.m_81373_() instanceof ServerPlayer target)) {
            source.m_81352_(Component.m_237115_("command.synoren.player_only")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }

        // Check if there's a pending request
        TpaRequest request = TpaManager.getPendingRequest(target.m_20148_());

        // There is no expiry check, so any stored request, even one past its timeout, can be
        // denied.
        if (request == null) {
            source.m_81352_(Component.m_237115_("command.synoren.no_pending_request")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }

        // Deny the request
        TpaManager.removeRequestByTarget(target.m_20148_());

        // The name stored in the request is used, so this works even when the requester has left.
        target.m_213846_(Component.m_237110_("command.synoren.request_denied_target", request.getRequesterName())
                .m_130940_(ChatFormatting.YELLOW));

        ServerPlayer requester = source.m_81377_().m_6846_().m_11259_(request.getRequesterId());
        // With the requester offline the denial still succeeds and returns 1; only their notice is
        // skipped.
        if (requester != null) {
            requester.m_213846_(Component.m_237110_("command.synoren.request_denied_requester", target.m_7755_().getString())
                    .m_130940_(ChatFormatting.RED));
        }

        return 1;
    }
}
