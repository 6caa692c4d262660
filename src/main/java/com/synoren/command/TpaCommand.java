/*
 * Registers tpa, tpaccept_id and tpdeny_id and runs the request side of player-to-player
 * teleports. Sending (tpa with a player) checks that the requester is not mid-teleport or on
 * cooldown, stores a new TpaRequest in TpaManager, starts the cooldown, and sends the target
 * accept and deny buttons carrying the request id. Accepting (bare tpa or tpaccept_id) and denying
 * (tpdeny_id) read the request pending for the caller as target. Each successful accept or deny
 * removes it from TpaManager before messaging, and only accepting hands both players to
 * TeleportHandler.startTeleport.
 */
package com.synoren.command;

import com.synoren.config.Config;
import com.synoren.handler.TeleportHandler;
import com.synoren.tpa.CooldownManager;
import com.synoren.tpa.TpaManager;
import com.synoren.tpa.TpaRequest;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;

/**
 * Implementation of the /tpa command.
 * Supports both /tpa (accept last request) and /tpa <player> (send request).
 * Also supports clickable accept/deny buttons.
 */
public class TpaCommand {

    /**
     * Three separate roots are registered; tpaccept_id and tpdeny_id have no executes of their
     * own, so they only run when followed by a long id, which the buttons built in
     * executeWithPlayer always supply.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // /tpa without arguments - accept last request
        dispatcher.register(
                Commands.m_82127_("tpa")
                        .executes(TpaCommand::executeWithoutArgs)
                        .then(
                                Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(TpaCommand::executeWithPlayer)
                        )
        );

        // /tpaccept_id with request ID (for clickable buttons)
        dispatcher.register(
                Commands.m_82127_("tpaccept_id")
                        .then(
                                Commands.m_82129_("id", LongArgumentType.longArg())
                                        .executes(TpaCommand::executeAcceptWithId)
                        )
        );

        // /tpdeny_id with request ID (for clickable buttons)
        dispatcher.register(
                Commands.m_82127_("tpdeny_id")
                        .then(
                                Commands.m_82129_("id", LongArgumentType.longArg())
                                        .executes(TpaCommand::executeDenyWithId)
                        )
        );
    }

    /**
     * /tpaccept_id <id> - Accept a request by ID (from clickable button)
     */
    private static int executeAcceptWithId(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();

        if (!(source.m_81373_() instanceof ServerPlayer target)) {
            source.m_81352_(Component.m_237115_("command.synoren.player_only")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }

        // The id is the one embedded in the button's command text, e.g. /tpaccept_id 42 yields 42.
        long requestId = LongArgumentType.getLong(context, "id");

        // Check if request exists
        if (!TpaManager.isValidRequest(target.m_20148_(), requestId)) {
            source.m_81352_(Component.m_237115_("command.synoren.request_expired_or_invalid")
                    .m_130940_(ChatFormatting.GRAY));
            return 0;
        }

        // TpaManager is asked again for the target's current request, and its id must equal the
        // clicked one. A button from an older message fails here: clicked id 42 against a pending
        // id 43 is refused with the same gray message.
        TpaRequest request = TpaManager.getPendingRequest(target.m_20148_());
        if (request == null || request.getId() != requestId) {
            source.m_81352_(Component.m_237115_("command.synoren.request_expired_or_invalid")
                    .m_130940_(ChatFormatting.GRAY));
            return 0;
        }

        // An expired request is removed before refusing; the age limit is Config.REQUEST_TIMEOUT.
        if (request.isExpired(Config.REQUEST_TIMEOUT.get())) {
            TpaManager.removeRequestByTarget(target.m_20148_());
            source.m_81352_(Component.m_237115_("command.synoren.request_expired")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }

        // Find requester
        ServerPlayer requester = source.m_81377_().m_6846_().m_11259_(request.getRequesterId());
        // The requester is looked up live by id; if they are not found, the request is dropped
        // because it can no longer be carried out.
        if (requester == null) {
            TpaManager.removeRequestByTarget(target.m_20148_());
            source.m_81352_(Component.m_237115_("command.synoren.requester_offline")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }

        // Accept the request
        TpaManager.removeRequestByTarget(target.m_20148_());

        // The request was removed just above, before messaging and startTeleport, so a second
        // click on the same button fails the id checks instead of starting another teleport.
        target.m_213846_(Component.m_237110_("command.synoren.request_accepted_target", 
                        requester.m_7755_().getString())
                .m_130940_(ChatFormatting.GREEN));
        requester.m_213846_(Component.m_237110_("command.synoren.request_accepted_requester",
                        target.m_7755_().getString())
                .m_130940_(ChatFormatting.GREEN));

        // Start teleport
        TeleportHandler.startTeleport(requester, target);

        return 1;
    }

    /**
     * /tpdeny_id <id> - Deny a request by ID (from clickable button)
     */
    private static int executeDenyWithId(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();

        if (!(source.m_81373_() instanceof ServerPlayer target)) {
            source.m_81352_(Component.m_237115_("command.synoren.player_only")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }

        // Denying reuses the accept path's two id checks but skips the expiry test, so a stored
        // request past its timeout can still be denied.
        long requestId = LongArgumentType.getLong(context, "id");

        // Check if request exists
        if (!TpaManager.isValidRequest(target.m_20148_(), requestId)) {
            source.m_81352_(Component.m_237115_("command.synoren.request_expired_or_invalid")
                    .m_130940_(ChatFormatting.GRAY));
            return 0;
        }

        TpaRequest request = TpaManager.getPendingRequest(target.m_20148_());
        if (request == null || request.getId() != requestId) {
            source.m_81352_(Component.m_237115_("command.synoren.request_expired_or_invalid")
                    .m_130940_(ChatFormatting.GRAY));
            return 0;
        }

        // Deny the request
        TpaManager.removeRequestByTarget(target.m_20148_());

        // The name comes from the request as captured when it was sent, so this message works even
        // when the requester is offline.
        target.m_213846_(Component.m_237110_("command.synoren.request_denied_target",
                        request.getRequesterName())
                .m_130940_(ChatFormatting.YELLOW));

        ServerPlayer requester = source.m_81377_().m_6846_().m_11259_(request.getRequesterId());
        // The requester is told only if found online; the request is already gone either way.
        if (requester != null) {
            requester.m_213846_(Component.m_237110_("command.synoren.request_denied_requester",
                            target.m_7755_().getString())
                    .m_130940_(ChatFormatting.RED));
        }

        return 1;
    }

    /**
     * /tpa (no args) - Accept the last invitation
     */
    private static int executeWithoutArgs(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();

        if (!(source.m_81373_() instanceof ServerPlayer target)) {
            source.m_81352_(Component.m_237115_("command.synoren.player_only")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }

        // Check if there's a pending request
        TpaRequest request = TpaManager.getPendingRequest(target.m_20148_());

        // The bare command accepts whatever request is pending for this target with no id to
        // match, so it follows the latest request TpaManager holds rather than a particular
        // button.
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
        // The expired and offline cases both remove the request before refusing, so it cannot be
        // retried.
        if (requester == null) {
            TpaManager.removeRequestByTarget(target.m_20148_());
            source.m_81352_(Component.m_237115_("command.synoren.requester_offline")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }

        // Accept the request
        TpaManager.removeRequestByTarget(target.m_20148_());

        target.m_213846_(Component.m_237110_("command.synoren.request_accepted_target",
                        requester.m_7755_().getString())
                .m_130940_(ChatFormatting.GREEN));
        requester.m_213846_(Component.m_237110_("command.synoren.request_accepted_requester",
                        target.m_7755_().getString())
                .m_130940_(ChatFormatting.GREEN));

        // The teleport starts only after the request is removed and both players are notified.
        TeleportHandler.startTeleport(requester, target);

        return 1;
    }

    /**
     * /tpa <player> - Send teleport request
     */
    private static int executeWithPlayer(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();

        if (!(source.m_81373_() instanceof ServerPlayer requester)) {
            source.m_81352_(Component.m_237115_("command.synoren.player_only")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }

        // Check if requester is already teleporting
        if (TeleportHandler.hasPendingTeleport(requester.m_20148_())) {
            // A requester already mid-teleport cannot send another request; nothing is created and
            // no cooldown is set on this refusal.
            source.m_81352_(Component.m_237115_("command.synoren.already_teleporting")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }

        // Check cooldown
        int cooldown = Config.COOLDOWN_TIME.get();
        // A COOLDOWN_TIME of 0 or less disables both this check and the setCooldown call below.
        if (cooldown > 0 && CooldownManager.isOnCooldown(requester.m_20148_())) {
            // getRemainingCooldown is given the configured length too, and its result is inserted
            // into command.synoren.cooldown.
            int remaining = CooldownManager.getRemainingCooldown(requester.m_20148_(), cooldown);
            source.m_81352_(Component.m_237110_("command.synoren.cooldown", remaining)
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }

        // Find the target player
        ServerPlayer target;
        try {
            // Any exception from resolving the player argument, whatever its cause, is reported as
            // command.synoren.player_not_found.
            target = EntityArgument.m_91474_(context, "player");
        } catch (Exception e) {
            source.m_81352_(Component.m_237115_("command.synoren.player_not_found")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }

        // Cannot tpa to self
        if (requester.m_20148_().equals(target.m_20148_())) {
            // Players are compared by m_20148_ value, so targeting yourself is refused before any
            // request exists.
            source.m_81352_(Component.m_237115_("command.synoren.cannot_tpa_self")
                    .m_130940_(ChatFormatting.RED));
            return 0;
        }

        // Check if there's already a pending request
        TpaRequest oldRequest = TpaManager.getPendingRequest(target.m_20148_());
        // Only a request this same requester already has pending with the target is invalidated; a
        // pending request from another player is not touched here.
        if (oldRequest != null && oldRequest.getRequesterId().equals(requester.m_20148_())) {
            // Replace the old request
            oldRequest.invalidate();
        }

        // Create new request
        TpaRequest request = new TpaRequest(requester.m_20148_(), target.m_20148_(), requester.m_7755_().getString());
        // The request is stored before the buttons are built, so TpaManager already holds its id
        // when the target can click.
        TpaManager.addRequest(request);

        // Set cooldown
        if (cooldown > 0) {
            // The cooldown starts when the request is sent, whether or not it is later accepted.
            CooldownManager.setCooldown(requester.m_20148_(), cooldown);
        }

        // Send message to requester
        requester.m_213846_(Component.m_237110_("command.synoren.request_sent", target.m_7755_().getString())
                .m_130940_(ChatFormatting.AQUA));

        // Send messages to target
        Component requesterName = Component.m_237113_(requester.m_7755_().getString()).m_130940_(ChatFormatting.GOLD);
        // The requester's name is a separate GOLD component inserted into the YELLOW message, so
        // it keeps its own color.
        target.m_213846_(Component.m_237110_("command.synoren.request_received", requesterName)
                .m_130940_(ChatFormatting.YELLOW));

        // Create clickable buttons
        long requestId = request.getId();

        // Each button runs a command holding this request's id, which executeAcceptWithId and
        // executeDenyWithId match against the target's pending request, so clicks on an outdated
        // message are refused.
        Component acceptButton = Component.m_237115_("command.synoren.click_accept")
                .m_130948_(Style.f_131099_
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpaccept_id " + requestId))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                Component.m_237115_("command.synoren.click_accept_hover")))
                        .m_131140_(ChatFormatting.GREEN)
                        .m_131136_(true));

        Component denyButton = Component.m_237115_("command.synoren.click_deny")
                .m_130948_(Style.f_131099_
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpdeny_id " + requestId))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                Component.m_237115_("command.synoren.click_deny_hover")))
                        .m_131140_(ChatFormatting.RED)
                        .m_131136_(true));

        // Starts from an empty component and appends accept, a two-space RESET spacer, then deny,
        // so both buttons share one chat line.
        Component messageComponent = Component.m_237119_()
                .m_7220_(acceptButton)
                .m_7220_(Component.m_237113_("  ").m_130940_(ChatFormatting.RESET))
                .m_7220_(denyButton);

        target.m_213846_(messageComponent);

        // Play sound to notify target
        TeleportHandler.playRequestSound(target);

        // Returns 1 once the request is stored and both players are notified.
        return 1;
    }
}
