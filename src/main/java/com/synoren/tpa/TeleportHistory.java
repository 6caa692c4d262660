/*
 * Keeps one saved position per player in a static map, each entry holding coordinates, dimension,
 * facing angles, a creation time in milliseconds and a used flag. saveLocation replaces any
 * earlier entry for the player, so only the most recent position survives, and getLastLocation,
 * hasLastLocation and clearLocation read or drop it. isExpired compares the entry's age against a
 * timeout given in seconds.
 */
package com.synoren.tpa;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class TeleportHistory {
    
    /**
     * Keyed by player UUID and holds at most one entry per player; it is shared by every caller
     * for the life of the class.
     */
    private static final Map<UUID, TeleportLocation> lastLocations = new HashMap<>();
    
    public static class TeleportLocation {
        private final double x;
        private final double y;
        private final double z;
        private final ResourceKey<Level> dimension;
        private final float yRot;
        private final float xRot;
        /**
         * Taken from the wall clock at construction, and isExpired measures the entry's age from
         * this value.
         */
        private final long timestamp;
        /**
         * Starts false and only markUsed changes it, to true; it never goes back to false on the
         * same entry.
         */
        private boolean used;
        
        public TeleportLocation(double x, double y, double z, ResourceKey<Level> dimension, float yRot, float xRot) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.dimension = dimension;
            this.yRot = yRot;
            this.xRot = xRot;
            this.timestamp = System.currentTimeMillis();
            this.used = false;
        }
        
        public double getX() { return x; }
        public double getY() { return y; }
        public double getZ() { return z; }
        public ResourceKey<Level> getDimension() { return dimension; }
        public float getYRot() { return yRot; }
        public float getXRot() { return xRot; }
        public long getTimestamp() { return timestamp; }
        public boolean isUsed() { return used; }
        
        public void markUsed() { 
            this.used = true; 
        }
    }
    
    /**
     * Сохраняет текущую позицию игрока в истории
     */
    public static void saveLocation(UUID playerId, double x, double y, double z, 
                                   ResourceKey<Level> dimension, float yRot, float xRot) {
        // A fresh entry resets both the timestamp and the used flag, so saving again makes a
        // previously used position usable once more.
        lastLocations.put(playerId, new TeleportLocation(x, y, z, dimension, yRot, xRot));
    }
    
    /**
     * Получает последнюю позицию игрока
     */
    public static TeleportLocation getLastLocation(UUID playerId) {
        return lastLocations.get(playerId);
    }
    
    /**
     * Проверяет, есть ли у игрока сохраненная позиция
     */
    public static boolean hasLastLocation(UUID playerId) {
        return lastLocations.containsKey(playerId);
    }
    
    /**
     * Очищает сохраненную позицию игрока
     */
    public static void clearLocation(UUID playerId) {
        lastLocations.remove(playerId);
    }
    
    /**
     * Проверяет, истекло ли время жизни позиции (если настроено)
     */
    public static boolean isExpired(UUID playerId, int timeoutSeconds) {
        TeleportLocation loc = lastLocations.get(playerId);
        if (loc == null) {
            // A missing entry reports as expired, so a true result does not by itself mean a
            // position exists.
            return true;
        }
        
        // Если таймаут 0, позиция не протухает
        if (timeoutSeconds <= 0) {
            return false;
        }
        
        // Strictly greater than: with a 30 s timeout, an entry 30,000 ms old gives false and one
        // 30,001 ms old gives true. The long multiplier keeps large timeouts from overflowing int.
        return System.currentTimeMillis() - loc.getTimestamp() > timeoutSeconds * 1000L;
    }
}
