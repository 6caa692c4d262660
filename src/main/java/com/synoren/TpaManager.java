/*
 * Runs a player-to-player teleport request system: /tpa sends a request, the target accepts or
 * denies by command, by clicking the chat prompt or by typing a plain chat reply, and acceptance
 * moves the sender to the target. Each request sits in requestsById from creation until pruned,
 * while activeOutgoingBySender points each sender at their one pending request. A request leaves
 * PENDING once, through markRequestHandled or markRequestStale, and both drop the sender's index
 * entry. Timeouts are caught lazily on lookups and by a sweep every 20 ticks that also prunes
 * resolved history.
 */
package com.synoren;

import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

public final class TpaManager {
    /**
     * Single shared instance; the private constructor keeps all request state in this one object.
     */
    public static final TpaManager INSTANCE = new TpaManager();

    /**
     * A pending request times out 1200 ticks after creation, which is one minute at the standard
     * 20 ticks per second.
     */
    private static final int REQUEST_TIMEOUT_TICKS = 1200;
    /**
     * Resolved requests are kept for 6000 ticks after resolution so late clicks on an old prompt
     * can still report that the request is outdated or already handled.
     */
    private static final int HISTORY_RETENTION_TICKS = 6000;
    /**
     * The tick hook only does work on ticks divisible by this, e.g. ticks 0, 20, 40.
     */
    private static final int CLEANUP_INTERVAL_TICKS = 20;
    /**
     * Soft cap on stored requests; only resolved ones are evicted to meet it, so pending requests
     * can push the count above it.
     */
    private static final int MAX_STORED_REQUESTS = 512;

    /**
     * Ids start at 1 and only grow, so a higher id always means a newer request; the command
     * argument's minimum of 1 matches this.
     */
    private final AtomicLong nextRequestId = new AtomicLong(1L);
    private final Map<Long, TpaRequest> requestsById = new HashMap<>();
    /**
     * Sender UUID to that sender's pending request id; entries can lag behind a request's real
     * status and are cleaned up when read.
     */
    private final Map<UUID, Long> activeOutgoingBySender = new HashMap<>();

    private TpaManager() {
    }

    public void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, buildContext, selection) -> registerCommands(dispatcher));
        ServerTickEvents.END_SERVER_TICK.register(this::onEndServerTick);
        ServerMessageEvents.ALLOW_CHAT_MESSAGE.register(this::onAllowChatMessage);
        ServerPlayConnectionEvents.DISCONNECT.register(this::onPlayerDisconnect);
    }

    /**
     * Builds /tpa <player>, /tpa accept [id], /tpa deny [id], /tpa reject [id] and /tpacancel, all
     * limited to player sources; reject is a second spelling of deny.
     */
    private void registerCommands(com.mojang.brigadier.CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("tpa")
                .requires(CommandSourceStack::isPlayer)
                .then(acceptLiteral("accept"))
                .then(denyLiteral("deny"))
                .then(denyLiteral("reject"))
                .then(Commands.argument("player", EntityArgument.player())
                        .executes(context -> sendRequest(
                                context.getSource().getPlayerOrException(),
                                EntityArgument.getPlayer(context, "player")
                        ))));

        dispatcher.register(Commands.literal("tpacancel")
                .requires(CommandSourceStack::isPlayer)
                .executes(context -> cancelOutgoingRequest(context.getSource().getPlayerOrException())));
    }

    /**
     * Without an id the newest pending request for the caller is accepted; with an id that exact
     * request is handled, which is what the clickable prompt uses.
     */
    private LiteralArgumentBuilder<CommandSourceStack> acceptLiteral(String name) {
        return Commands.literal(name)
                .executes(context -> acceptLatest(context.getSource().getPlayerOrException()))
                .then(Commands.argument("requestId", LongArgumentType.longArg(1))
                        .executes(context -> acceptById(
                                context.getSource().getPlayerOrException(),
                                LongArgumentType.getLong(context, "requestId")
                        )));
    }

    private LiteralArgumentBuilder<CommandSourceStack> denyLiteral(String name) {
        return Commands.literal(name)
                .executes(context -> denyLatest(context.getSource().getPlayerOrException()))
                .then(Commands.argument("requestId", LongArgumentType.longArg(1))
                        .executes(context -> denyById(
                                context.getSource().getPlayerOrException(),
                                LongArgumentType.getLong(context, "requestId")
                        )));
    }

    /**
     * Returns 1 when a request is created and 0 when refused for targeting oneself or for already
     * having a pending outgoing request.
     */
    private int sendRequest(ServerPlayer sender, ServerPlayer target) {
        if (sender.getUUID().equals(target.getUUID())) {
            sendNotice(sender, redBold("不能向自己发送传送申请"));
            return 0;
        }

        // This check may itself time out and stale the sender's old request, in which case the new
        // request goes ahead.
        if (hasPendingOutgoingRequest(sender)) {
            sendNotice(sender, whiteBold("你当前已有一条待处理的传送申请，一次只能tpa一个人"));
            return 0;
        }

        int currentTick = sender.level().getServer().getTickCount();
        long requestId = nextRequestId.getAndIncrement();
        TpaRequest request = new TpaRequest(
                requestId,
                sender.getUUID(),
                sender.getName().getString(),
                target.getUUID(),
                target.getName().getString(),
                currentTick
        );

        // Both maps are written together so the sender index always points at a request that
        // exists in requestsById at creation.
        requestsById.put(requestId, request);
        activeOutgoingBySender.put(sender.getUUID(), requestId);

        sendRequestPrompt(target, request);
        sendNotice(sender, whiteBold("已向" + target.getName().getString() + "发送传送申请"));
        return 1;
    }

    /**
     * Picks the pending incoming request with the highest id, i.e. the most recent one, so older
     * pending ones stay open.
     */
    private int acceptLatest(ServerPlayer target) {
        Optional<TpaRequest> request = findLatestPendingIncoming(target);
        if (request.isEmpty()) {
            sendNotice(target, whiteBold("当前没有可处理的传送申请"));
            return 0;
        }

        return handleRequest(target, request.get().id, true);
    }

    private int acceptById(ServerPlayer target, long requestId) {
        return handleRequest(target, requestId, true);
    }

    private int denyLatest(ServerPlayer target) {
        Optional<TpaRequest> request = findLatestPendingIncoming(target);
        if (request.isEmpty()) {
            sendNotice(target, whiteBold("当前没有可处理的传送申请"));
            return 0;
        }

        return handleRequest(target, request.get().id, false);
    }

    /**
     * Cancels the sender's pending request; an index entry whose request is gone or no longer
     * pending is removed and reported as nothing to cancel.
     */
    private int cancelOutgoingRequest(ServerPlayer sender) {
        Long requestId = activeOutgoingBySender.get(sender.getUUID());
        if (requestId == null) {
            sendNotice(sender, whiteBold("当前没有可取消的传送申请"));
            return 0;
        }

        TpaRequest request = requestsById.get(requestId);
        if (request == null || !request.isPending()) {
            activeOutgoingBySender.remove(sender.getUUID(), requestId);
            sendNotice(sender, whiteBold("当前没有可取消的传送申请"));
            return 0;
        }

        markRequestStale(sender.level().getServer(), request, StaleReason.CANCELLED, true);
        return 1;
    }

    private int denyById(ServerPlayer target, long requestId) {
        return handleRequest(target, requestId, false);
    }

    /**
     * Returns 0 only when the id is unknown or belongs to another target; stale, already handled,
     * timed-out and sender-offline cases still return 1 after telling the target.
     */
    private int handleRequest(ServerPlayer target, long requestId, boolean accepted) {
        MinecraftServer server = target.level().getServer();
        TpaRequest request = requestsById.get(requestId);
        if (request == null || !request.targetUuid.equals(target.getUUID())) {
            sendNotice(target, whiteBold("该条申请已经过时"));
            return 0;
        }

        if (request.status == RequestStatus.STALE) {
            sendNotice(target, whiteBold("该条申请已经过时"));
            return 1;
        }

        if (request.status != RequestStatus.PENDING) {
            sendNotice(target, whiteBold("该条申请已经处理"));
            return 1;
        }

        // Staled without notifying players because the target gets its own notice right below; the
        // sender is not told in this path.
        if (isTimedOut(request, server.getTickCount())) {
            markRequestStale(server, request, StaleReason.TIMEOUT, false);
            sendNotice(target, whiteBold("该条申请已经过时"));
            return 1;
        }

        // The sender must be online right now to be teleported; a null lookup makes the request
        // stale instead of accepting it.
        ServerPlayer sender = server.getPlayerList().getPlayer(request.senderUuid);
        if (sender == null) {
            markRequestStale(server, request, StaleReason.SENDER_OFFLINE, false);
            sendNotice(target, whiteBold("该条申请已经过时"));
            return 1;
        }

        // Status is set before the teleport or messages, so a repeated accept or deny for this id
        // hits the already-handled branch.
        markRequestHandled(
                server,
                request,
                accepted ? RequestStatus.ACCEPTED : RequestStatus.REJECTED
        );

        if (accepted) {
            sendNotice(sender, greenBold("对方已同意！即将传送..."));
            sendNotice(target, greenBold("已同意该传送申请"));
            teleportSenderToTarget(sender, target);
        } else {
            sendNotice(sender, redBold("对方拒绝了你的申请"));
            sendNotice(target, redBold("已拒绝该传送申请"));
        }

        return 1;
    }

    /**
     * Moves the sender to the target's exact position, dimension, yaw and pitch, with zero
     * velocity and no post-teleport action.
     */
    private void teleportSenderToTarget(ServerPlayer sender, ServerPlayer target) {
        Vec3 destination = new Vec3(target.getX(), target.getY(), target.getZ());
        sender.teleport(new TeleportTransition(
                target.level(),
                destination,
                Vec3.ZERO,
                target.getYRot(),
                target.getXRot(),
                TeleportTransition.DO_NOTHING
        ));
    }

    /**
     * Also tidies the index: a missing or non-pending request clears the entry, and a timed-out
     * one is staled with notices before returning false.
     */
    private boolean hasPendingOutgoingRequest(ServerPlayer sender) {
        Long requestId = activeOutgoingBySender.get(sender.getUUID());
        if (requestId == null) {
            return false;
        }

        TpaRequest request = requestsById.get(requestId);
        if (request == null || request.status != RequestStatus.PENDING) {
            // The two-argument remove only deletes the entry if it still maps to this request id.
            activeOutgoingBySender.remove(sender.getUUID(), requestId);
            return false;
        }

        if (isTimedOut(request, sender.level().getServer().getTickCount())) {
            markRequestStale(sender.level().getServer(), request, StaleReason.TIMEOUT, true);
            return false;
        }

        return true;
    }

    /**
     * Scans all stored requests, stales any timed-out pending ones it meets for this target along
     * the way, and keeps the highest id among the rest, e.g. pending ids 4 and 9 give 9.
     */
    private Optional<TpaRequest> findLatestPendingIncoming(ServerPlayer target) {
        MinecraftServer server = target.level().getServer();
        int currentTick = server.getTickCount();
        TpaRequest latest = null;
        for (TpaRequest request : requestsById.values()) {
            if (!request.targetUuid.equals(target.getUUID()) || request.status != RequestStatus.PENDING) {
                continue;
            }

            if (isTimedOut(request, currentTick)) {
                markRequestStale(server, request, StaleReason.TIMEOUT, true);
                continue;
            }

            if (latest == null || request.id > latest.id) {
                latest = request;
            }
        }

        return Optional.ofNullable(latest);
    }

    /**
     * Each clickable choice runs a command carrying the request id, so clicking an older prompt
     * acts on that specific request and not the latest one.
     */
    private MutableComponent buildRequestMessage(String senderName, long requestId) {
        String acceptCommand = "/tpa accept " + requestId;
        String denyCommand = "/tpa deny " + requestId;
        return whiteBold(senderName + "玩家对你发送了传送申请，是否同意：")
                .append(clickableText("同意", ChatFormatting.GREEN, acceptCommand))
                .append(whiteBold("/"))
                .append(clickableText("拒绝", ChatFormatting.RED, denyCommand));
    }

    /**
     * Expiry runs before pruning so requests staled in this pass get a fresh resolvedTick and are
     * not pruned at once.
     */
    private void onEndServerTick(MinecraftServer server) {
        int currentTick = server.getTickCount();
        if (currentTick % CLEANUP_INTERVAL_TICKS != 0) {
            return;
        }

        expireTimedOutRequests(server);
        pruneResolvedRequests(currentTick);
    }

    /**
     * Stales the leaving player's own pending request as sender-offline and every pending request
     * aimed at them as target-offline, notifying whoever is still found online.
     */
    private void onPlayerDisconnect(ServerGamePacketListenerImpl listener, MinecraftServer server) {
        ServerPlayer player = listener.getPlayer();
        UUID playerUuid = player.getUUID();

        Long outgoingRequestId = activeOutgoingBySender.get(playerUuid);
        if (outgoingRequestId != null) {
            TpaRequest outgoingRequest = requestsById.get(outgoingRequestId);
            if (outgoingRequest != null && outgoingRequest.isPending()) {
                markRequestStale(server, outgoingRequest, StaleReason.SENDER_OFFLINE, true);
            }
        }

        // Matches are gathered first and staled in a second loop.
        List<TpaRequest> incomingRequests = new ArrayList<>();
        for (TpaRequest request : requestsById.values()) {
            if (request.targetUuid.equals(playerUuid) && request.isPending()) {
                incomingRequests.add(request);
            }
        }

        for (TpaRequest request : incomingRequests) {
            markRequestStale(server, request, StaleReason.TARGET_OFFLINE, true);
        }
    }

    // Returning false keeps a handled accept/deny reply out of public chat.
    private boolean onAllowChatMessage(
            net.minecraft.network.chat.PlayerChatMessage message,
            ServerPlayer sender,
            net.minecraft.network.chat.ChatType.Bound boundChatType
    ) {
        // Trimmed and lower-cased, so " YES " becomes "yes" and matches the accept list.
        String content = normalizeChatReply(message.signedContent());
        if (content.isEmpty()) {
            return true;
        }

        if (isAcceptReply(content)) {
            // The message is suppressed only when a pending request was actually handled; with
            // nothing pending the reply goes to chat as normal.
            return !handleChatReply(sender, true);
        }

        if (isDenyReply(content)) {
            return !handleChatReply(sender, false);
        }

        return true;
    }

    /**
     * Returns true whenever a pending request was found and passed on, whatever handleRequest then
     * reports.
     */
    private boolean handleChatReply(ServerPlayer sender, boolean accepted) {
        Optional<TpaRequest> request = findLatestPendingIncoming(sender);
        if (request.isEmpty()) {
            return false;
        }

        handleRequest(sender, request.get().id, accepted);
        return true;
    }

    private void expireTimedOutRequests(MinecraftServer server) {
        int currentTick = server.getTickCount();
        List<TpaRequest> expiredRequests = new ArrayList<>();
        for (TpaRequest request : requestsById.values()) {
            if (request.isPending() && isTimedOut(request, currentTick)) {
                expiredRequests.add(request);
            }
        }

        for (TpaRequest request : expiredRequests) {
            markRequestStale(server, request, StaleReason.TIMEOUT, true);
        }
    }

    /**
     * First drops resolved requests older than the retention window; pending requests are never
     * removed here.
     */
    private void pruneResolvedRequests(int currentTick) {
        Iterator<Map.Entry<Long, TpaRequest>> iterator = requestsById.entrySet().iterator();
        while (iterator.hasNext()) {
            TpaRequest request = iterator.next().getValue();
            if (request.isPending()) {
                continue;
            }

            // e.g. resolved at tick 1000, removed from tick 7000 onward.
            if (currentTick - request.resolvedTick >= HISTORY_RETENTION_TICKS) {
                iterator.remove();
            }
        }

        // Second stage only runs when still above the cap after age-based pruning.
        if (requestsById.size() <= MAX_STORED_REQUESTS) {
            return;
        }

        List<TpaRequest> removableRequests = new ArrayList<>();
        for (TpaRequest request : requestsById.values()) {
            if (!request.isPending()) {
                removableRequests.add(request);
            }
        }

        // Oldest resolution first, with the lower id breaking ties, so the newest history is kept.
        removableRequests.sort(Comparator.<TpaRequest>comparingInt(request -> request.resolvedTick)
                .thenComparingLong(request -> request.id));

        // e.g. 520 stored with 10 resolved gives an overflow of 8, so the 8 oldest resolved are
        // removed and 512 remain; if fewer resolved exist than the overflow, all resolved are
        // removed and the map stays above the cap.
        int overflow = requestsById.size() - MAX_STORED_REQUESTS;
        for (TpaRequest request : removableRequests) {
            if (overflow <= 0) {
                break;
            }
            requestsById.remove(request.id);
            overflow--;
        }
    }

    private boolean isTimedOut(TpaRequest request, int currentTick) {
        // Inclusive boundary: created at tick 100, the request is timed out from tick 1300 on.
        return currentTick - request.createdTick >= REQUEST_TIMEOUT_TICKS;
    }

    /**
     * Unlike markRequestStale this does not check the current status, so callers must confirm the
     * request is pending first, as handleRequest does.
     */
    private void markRequestHandled(MinecraftServer server, TpaRequest request, RequestStatus status) {
        request.status = status;
        request.resolvedTick = server.getTickCount();
        activeOutgoingBySender.remove(request.senderUuid, request.id);
    }

    private void markRequestStale(MinecraftServer server, TpaRequest request, StaleReason reason, boolean notifyPlayers) {
        // Makes staling idempotent: a request already resolved keeps its status, resolvedTick and
        // index state, and no second notice is sent.
        if (!request.isPending()) {
            return;
        }

        request.status = RequestStatus.STALE;
        request.resolvedTick = server.getTickCount();
        activeOutgoingBySender.remove(request.senderUuid, request.id);

        if (notifyPlayers) {
            notifyStale(server, request, reason);
        }
    }

    /**
     * Each player is looked up by UUID and skipped if offline; the stored names are used so
     * messages still name a player who has left.
     */
    private void notifyStale(MinecraftServer server, TpaRequest request, StaleReason reason) {
        ServerPlayer sender = server.getPlayerList().getPlayer(request.senderUuid);
        ServerPlayer target = server.getPlayerList().getPlayer(request.targetUuid);

        switch (reason) {
            case TIMEOUT -> {
                if (sender != null) {
                    sendNotice(sender, whiteBold("你发送给" + request.targetName + "的传送申请已过时"));
                }
                if (target != null) {
                    sendNotice(target, whiteBold(request.senderName + "发送给你的传送申请已过时"));
                }
            }
            case CANCELLED -> {
                if (sender != null) {
                    sendNotice(sender, whiteBold("已取消当前传送申请"));
                }
                if (target != null) {
                    sendNotice(target, whiteBold(request.senderName + "已取消对你的传送申请"));
                }
            }
            // Only the target is told; this reason is used when the sender is offline.
            case SENDER_OFFLINE -> {
                if (target != null) {
                    sendNotice(target, whiteBold(request.senderName + "发送给你的传送申请已过时"));
                }
            }
            // Only the sender is told, since the target is the one who left.
            case TARGET_OFFLINE -> {
                if (sender != null) {
                    sendNotice(sender, whiteBold("对方已离线，传送申请已过时"));
                }
            }
        }
    }

    /**
     * Sends the full clickable prompt to chat and a short overlay line telling the target they can
     * click or type a reply.
     */
    private void sendRequestPrompt(ServerPlayer target, TpaRequest request) {
        target.sendSystemMessage(buildRequestMessage(request.senderName, request.id));
        target.sendOverlayMessage(whiteBold("收到来自" + request.senderName + "的传送申请，可点击或直接发送同意/拒绝"));
    }

    /**
     * Every notice goes both to chat and to the overlay; the overlay gets a separate copy of the
     * component.
     */
    private void sendNotice(ServerPlayer player, MutableComponent message) {
        player.sendSystemMessage(message);
        player.sendOverlayMessage(message.copy());
    }

    private MutableComponent clickableText(String text, ChatFormatting color, String command) {
        return Component.literal(text).withStyle(style -> style.withColor(color)
                .withBold(true)
                .withUnderlined(true)
                .withClickEvent(new ClickEvent.RunCommand(command)));
    }

    private MutableComponent whiteBold(String text) {
        return coloredBold(text, ChatFormatting.WHITE);
    }

    private MutableComponent greenBold(String text) {
        return coloredBold(text, ChatFormatting.GREEN);
    }

    private MutableComponent redBold(String text) {
        return coloredBold(text, ChatFormatting.RED);
    }

    private MutableComponent coloredBold(String text, ChatFormatting color) {
        return Component.literal(text).withStyle(style -> style.withColor(color).withBold(true));
    }

    /**
     * Compared after normalization, so the English words match in any letter case and surrounding
     * spaces are ignored.
     */
    private boolean isAcceptReply(String content) {
        return content.equals("同意") || content.equals("接受") || content.equals("accept") || content.equals("yes");
    }

    private boolean isDenyReply(String content) {
        return content.equals("拒绝") || content.equals("不同意") || content.equals("deny") || content.equals("no");
    }

    /**
     * A null signed content becomes empty, which onAllowChatMessage lets through unchanged.
     */
    private String normalizeChatReply(String content) {
        return content == null ? "" : content.trim().toLowerCase();
    }

    /**
     * PENDING is the only open state; ACCEPTED, REJECTED and STALE are final and only ever set
     * from PENDING.
     */
    private enum RequestStatus {
        PENDING,
        ACCEPTED,
        REJECTED,
        STALE
    }

    /**
     * Chooses which players get a stale notice and what it says.
     */
    private enum StaleReason {
        TIMEOUT,
        CANCELLED,
        SENDER_OFFLINE,
        TARGET_OFFLINE
    }

    /**
     * senderName and targetName are captured at creation; resolvedTick is -1 until the request
     * leaves PENDING and is then the tick that pruning measures age from.
     */
    private static final class TpaRequest {
        private final long id;
        private final UUID senderUuid;
        private final String senderName;
        private final UUID targetUuid;
        private final String targetName;
        private final int createdTick;
        private RequestStatus status;
        private int resolvedTick;

        private TpaRequest(
                long id,
                UUID senderUuid,
                String senderName,
                UUID targetUuid,
                String targetName,
                int createdTick
        ) {
            this.id = id;
            this.senderUuid = senderUuid;
            this.senderName = senderName;
            this.targetUuid = targetUuid;
            this.targetName = targetName;
            this.createdTick = createdTick;
            this.status = RequestStatus.PENDING;
            this.resolvedTick = -1;
        }

        private boolean isPending() {
            return status == RequestStatus.PENDING;
        }
    }
}
