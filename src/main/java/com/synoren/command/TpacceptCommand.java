/*
 * Handles the tpaccept command: the caller, as target, accepts the request TpaManager holds for
 * them, provided it is unexpired under Config.REQUEST_TIMEOUT, its requester is online and that
 * requester has no pending teleport. Every refusal after the request is found also removes it.
 * Success removes it, notifies both players and calls TeleportHandler.startTeleport.
 */
package com.synoren.command;

import com.synoren.config.Config;
import com.synoren.handler.TeleportHandler;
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
 * Implementation of the /tpaccept command.
 * Accept a teleport request from another player.
 */
public class TpacceptCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.m_82127_("tpaccept")
                        .executes(TpacceptCommand::execute)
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

        // Unlike the id-based accept, no request id is checked, so whichever request is currently
        // pending for this target is the one accepted.
        if (request == null) {
            source.m_81352_(Component.m_237115_("command.synoren.no_pending_request")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }

        // Check if request is expired
        if (request.isExpired(Config.REQUEST_TIMEOUT.get())) {
            TpaManager.removeRequestByTarget(target.m_20148_());
            source.m_81352_(Component.m_237115_("command.synoren.request_expired")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }

        // Find the requester
        ServerPlayer requester = source.m_81377_().m_6846_().m_11259_(request.getRequesterId());
        // The requester is looked up live; an offline requester causes the request to be removed
        // rather than left pending.
        if (requester == null) {
            TpaManager.removeRequestByTarget(target.m_20148_());
            source.m_81352_(Component.m_237115_("command.synoren.requester_offline")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }

        // Check if requester is already teleporting
        if (TeleportHandler.hasPendingTeleport(requester.m_20148_())) {
            // A busy requester causes the request to be discarded rather than kept for later, so
            // the requester has to send a new one.
            TpaManager.removeRequestByTarget(target.m_20148_());
            source.m_81352_(Component.m_237115_("command.synoren.requester_busy")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }

        // Accept the request
        TpaManager.removeRequestByTarget(target.m_20148_());

        // Removal happens before the messages and startTeleport, so a repeated tpaccept cannot act
        // on the same request again.
        target.m_213846_(Component.m_237110_("command.synoren.request_accepted_target",
                        requester.m_7755_().getString())
                .m_130940_(ChatFormatting.GREEN));
        requester.m_213846_(Component.m_237110_("command.synoren.request_accepted_requester",
                        target.m_7755_().getString())
                .m_130940_(ChatFormatting.GREEN));

        // Start teleport
        TeleportHandler.startTeleport(requester, target);

        // The result is 1 on acceptance and 0 on every refusal above.
        return 1;
    }
}
