/*
 * Runs delayed teleports from one online player to another. startTeleport either teleports at once
 * when the configured delay is zero or less, or stores a PendingTeleport keyed by the requester's
 * UUID. At the END phase of every server tick, onServerTick walks all stored entries. It drops an
 * entry whose requester or target is offline, or whose requester moved when that is configured,
 * refreshes the on-screen countdown, and calls teleportNow once the delay has passed.
 * onPlayerDamage drops an entry when its player takes positive damage. teleportNow checks the
 * cross-dimension setting, records the requester's old spot in TeleportHistory, moves them, and
 * sends the success and /back hints.
 */
package com.synoren.handler;

import com.synoren.config.Config;
import com.synoren.tpa.TeleportHistory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber
public class TeleportHandler {
    
    /**
     * Keyed by requester UUID, so each requester has at most one pending teleport; put in
     * startTeleport replaces any earlier one for the same player.
     */
    private static final Map<UUID, PendingTeleport> pendingTeleports = new HashMap<>();

    /**
     * Records the start point and start time of one queued teleport; timing uses wall-clock
     * milliseconds, not server ticks.
     */
    public static class PendingTeleport {
        private final UUID playerId;
        private final UUID targetId;
        private final double startX, startY, startZ;
        private final long startTime;
        private final int delaySeconds;
        /**
         * Starts one above the delay so that the first shouldAnnounce call, when the remaining
         * time equals the delay, returns true.
         */
        private int lastAnnouncedSecond;

        public PendingTeleport(UUID playerId, UUID targetId, double x, double y, double z, int delaySeconds) {
            this.playerId = playerId;
            this.targetId = targetId;
            this.startX = x;
            this.startY = y;
            this.startZ = z;
            this.startTime = System.currentTimeMillis();
            this.delaySeconds = delaySeconds;
            this.lastAnnouncedSecond = delaySeconds + 1;
        }

        public UUID getPlayerId() { return playerId; }
        public UUID getTargetId() { return targetId; }

        public boolean isReady() {
            // With a delay of 5, this turns true once 5000 ms have passed since construction.
            return System.currentTimeMillis() - startTime >= delaySeconds * 1000L;
        }

        public int getRemainingSeconds() {
            long elapsed = System.currentTimeMillis() - startTime;
            // Integer division truncates: with a delay of 5 and 1900 ms elapsed, 1900/1000 = 1,
            // leaving 4; the result is clamped at 0 once the delay has passed.
            int remaining = delaySeconds - (int)(elapsed / 1000);
            return Math.max(0, remaining);
        }

        public boolean hasMoved(ServerPlayer player) {
            double dx = player.m_20185_() - startX;
            double dy = player.m_20186_() - startY;
            double dz = player.m_20189_() - startZ;
            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
            return distance > 1.5;
        }

        /**
         * Returns true once for each whole-second drop. With a delay of 3 it returns true at 3, 2,
         * 1 and 0, and false on the ticks in between.
         */
        public boolean shouldAnnounce() {
            int remaining = getRemainingSeconds();
            if (remaining < lastAnnouncedSecond && remaining >= 0) {
                lastAnnouncedSecond = remaining;
                return true;
            }
            return false;
        }
    }

    public static void startTeleport(ServerPlayer requester, ServerPlayer target) {
        // The delay is read once here and fixed in the PendingTeleport, so changing the config
        // later does not alter an entry that is already queued.
        int delay = Config.TELEPORT_DELAY.get();
        
        if (delay <= 0) {
            teleportNow(requester, target);
            return;
        }

        // The coordinates captured here are the reference point that hasMoved measures from.
        PendingTeleport pending = new PendingTeleport(
            requester.m_20148_(),
            target.m_20148_(),
            requester.m_20185_(),
            requester.m_20186_(),
            requester.m_20189_(),
            delay
        );

        pendingTeleports.put(requester.m_20148_(), pending);

        // With the title disabled, the chat message is sent only this once, because onServerTick
        // refreshes the countdown only when the title is enabled.
        if (Config.SHOW_COUNTDOWN_ON_SCREEN.get()) {
            showCountdownTitle(requester, delay);
        } else {
            Component message;
            if (Config.MOVEMENT_CANCELS_TELEPORT.get()) {
                message = Component.m_237110_("teleport.synoren.countdown_no_move", delay).m_130940_(ChatFormatting.AQUA);
            } else {
                message = Component.m_237110_("teleport.synoren.countdown", delay).m_130940_(ChatFormatting.AQUA);
            }
            requester.m_213846_(message);
        }
    }

    private static void showCountdownTitle(ServerPlayer player, int seconds) {
        Component message;
        if (Config.MOVEMENT_CANCELS_TELEPORT.get()) {
            message = Component.m_237110_("teleport.synoren.countdown_title_no_move", seconds).m_130940_(ChatFormatting.GOLD);
        } else {
            message = Component.m_237110_("teleport.synoren.countdown_title", seconds).m_130940_(ChatFormatting.GOLD);
        }
        player.m_5661_(message, true);
    }

    private static void teleportNow(ServerPlayer requester, ServerPlayer target) {
        // This compares the level objects. When the teleport is refused, nothing is saved to
        // TeleportHistory and the player is not moved.
        if (!Config.ALLOW_CROSS_DIMENSION.get()) {
            if (requester.m_9236_() != target.m_9236_()) {
                requester.m_213846_(Component.m_237115_("teleport.synoren.cross_dimension_disabled").m_130940_(ChatFormatting.RED));
                return;
            }
        }

        // Saved before the requester is moved, so /back returns to the spot they teleported from.
        TeleportHistory.saveLocation(
            requester.m_20148_(),
            requester.m_20185_(),
            requester.m_20186_(),
            requester.m_20189_(),
            requester.m_9236_().m_46472_(),
            requester.m_146908_(),
            requester.m_146909_()
        );

        // The target's position is read now rather than at request time, so the requester lands
        // wherever the target currently stands.
        ServerLevel targetLevel = (ServerLevel) target.m_9236_();
        double targetX = target.m_20185_();
        double targetY = target.m_20186_();
        double targetZ = target.m_20189_();
        String targetName = target.m_7755_().getString();

        // This branch compares dimension keys: a different dimension goes through the
        // level-changing call, and the same dimension only sets the position.
        if (requester.m_9236_().m_46472_() != target.m_9236_().m_46472_()) {
            teleportToDimension(requester, targetLevel, targetX, targetY, targetZ);
        } else {
            requester.m_6021_(targetX, targetY, targetZ);
        }

        Component targetNameComp = Component.m_237113_(targetName).m_130940_(ChatFormatting.GOLD);
        requester.m_213846_(
            Component.m_237110_("teleport.synoren.success", targetNameComp)
                .m_130940_(ChatFormatting.GREEN)
        );

        int backTimeout = Config.BACK_TIMEOUT.get();
        if (backTimeout > 0) {
            requester.m_213846_(
                Component.m_237110_("teleport.synoren.back_hint", backTimeout)
                    .m_130940_(ChatFormatting.GRAY)
            );
        } else {
            requester.m_213846_(
                Component.m_237115_("teleport.synoren.back_hint_no_timeout")
                    .m_130940_(ChatFormatting.GRAY)
            );
        }
    }

    private static void teleportToDimension(ServerPlayer player, ServerLevel targetLevel, double x, double y, double z) {
        player.m_8999_(targetLevel, x, y, z, player.m_146908_(), player.m_146909_());
    }

    /**
     * Removes the entry without sending any message; notifying the player is left to the caller.
     */
    public static void cancelTeleport(UUID playerId) {
        pendingTeleports.remove(playerId);
    }

    public static boolean hasPendingTeleport(UUID playerId) {
        return pendingTeleports.containsKey(playerId);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Tick events fire at both START and END; handling only END processes each entry once per
        // tick instead of twice.
        if (event.phase != TickEvent.Phase.END) return;

        // An explicit iterator is used so that entries can be removed during the loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<UUID, PendingTeleport>> iterator = pendingTeleports.entrySet().iterator();
        
        while (iterator.hasNext()) {
            Map.Entry<UUID, PendingTeleport> entry = iterator.next();
            PendingTeleport pending = entry.getValue();
            
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server == null) {
                iterator.remove();
                continue;
            }

            ServerPlayer player = server.m_6846_().m_11259_(pending.getPlayerId());
            ServerPlayer target = server.m_6846_().m_11259_(pending.getTargetId());

            // The requester is offline, so the entry is dropped without a message because there is
            // no one to receive it.
            if (player == null) {
                iterator.remove();
                continue;
            }

            if (target == null) {
                player.m_213846_(
                    Component.m_237115_("teleport.synoren.target_offline")
                        .m_130940_(ChatFormatting.RED)
                );
                iterator.remove();
                continue;
            }

            // Checked before the countdown and the ready test, so moving on the final tick still
            // cancels the teleport.
            if (Config.MOVEMENT_CANCELS_TELEPORT.get() && pending.hasMoved(player)) {
                player.m_213846_(
                    Component.m_237115_("teleport.synoren.cancelled_moved")
                        .m_130940_(ChatFormatting.RED)
                );
                iterator.remove();
                continue;
            }

            if (Config.SHOW_COUNTDOWN_ON_SCREEN.get() && pending.shouldAnnounce()) {
                int remaining = pending.getRemainingSeconds();
                // Skips showing 0. With a delay of 3, the titles show 3 (already sent by
                // startTeleport), 2 and 1, and then the teleport happens.
                if (remaining > 0) {
                    showCountdownTitle(player, remaining);
                }
            }

            if (pending.isReady()) {
                // The entry is removed even if teleportNow refuses a cross-dimension move, so a
                // refused teleport is not retried on later ticks.
                teleportNow(player, target);
                iterator.remove();
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerDamage(LivingDamageEvent event) {
        if (!Config.DAMAGE_CANCELS_TELEPORT.get()) return;

        if (event.getEntity() instanceof Player player) {
            // Events with zero or negative damage do not cancel the teleport.
            if (event.getAmount() <= 0) return;

            UUID playerId = player.m_20148_();
            // The cancellation message is sent only if the player actually had a pending teleport.
            if (pendingTeleports.containsKey(playerId)) {
                pendingTeleports.remove(playerId);
                player.m_213846_(
                    Component.m_237115_("teleport.synoren.cancelled_damage")
                        .m_130940_(ChatFormatting.RED)
                );
            }
        }
    }

    public static void playRequestSound(ServerPlayer player) {
        // The sound plays only when the config enables it; it plays in the player's level at their
        // position, in the PLAYERS category, with volume and pitch of 1.
        if (Config.PLAY_REQUEST_SOUND.get()) {
            player.m_9236_().m_6263_(
                null,
                player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11871_,
                SoundSource.PLAYERS,
                1.0F, 1.0F
            );
        }
    }
}
