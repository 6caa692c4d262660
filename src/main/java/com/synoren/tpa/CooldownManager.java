package com.synoren.tpa;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stores each player's cooldown expiry time in epoch milliseconds, not the time of last use; the
 * map is static, unsynchronized and never pruned.
 */
public class CooldownManager {
    private static final Map<UUID, Long> cooldowns = new HashMap<>();
    
    /**
     * Проверяет, находится ли игрок на перезарядке
     */
    public static boolean isOnCooldown(UUID playerId) {
        Long cooldownEnd = cooldowns.get(playerId);
        if (cooldownEnd == null) {
            return false;
        }
        
        return System.currentTimeMillis() < cooldownEnd;
    }
    
    /**
     * Получает оставшееся время перезарядки в секундах
     */
    public static int getRemainingCooldown(UUID playerId, int cooldownSeconds) {
        Long cooldownEnd = cooldowns.get(playerId);
        if (cooldownEnd == null) {
            return 0;
        }
        
        long remaining = cooldownEnd - System.currentTimeMillis();
        // Rounds up so a partial second still counts, e.g. 1500 ms left gives 2, 1000 ms and 1 ms
        // left give 1; the cooldownSeconds argument is unused.
        return remaining > 0 ? (int)((remaining + 999) / 1000) : 0;
    }
    
    /**
     * Устанавливает перезарядку для игрока
     */
    public static void setCooldown(UUID playerId, int cooldownSeconds) {
        if (cooldownSeconds <= 0) {
            cooldowns.remove(playerId);
        } else {
            // The 1000L literal makes the product long, so large second values cannot overflow
            // int.
            cooldowns.put(playerId, System.currentTimeMillis() + (cooldownSeconds * 1000L));
        }
    }
    
    /**
     * Удаляет перезарядку для игрока
     */
    public static void clearCooldown(UUID playerId) {
        cooldowns.remove(playerId);
    }
}
