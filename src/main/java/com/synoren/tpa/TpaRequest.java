/*
 * Describes one teleport request from a requester to a target, with a unique increasing id, a
 * creation time and a cancel flag. isValid treats the request as usable until invalidate is called
 * or more than 60 seconds pass since creation.
 */
package com.synoren.tpa;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class TpaRequest {
    /**
     * Shared by all instances; incrementAndGet makes the first id 1 and gives distinct ids even
     * when requests are built concurrently.
     */
    private static final AtomicLong ID_COUNTER = new AtomicLong(0);
    
    private final long id;
    private final UUID requesterId;
    private final UUID targetId;
    private final long creationTime;
    private final String requesterName;
    private boolean invalidated;
    
    public TpaRequest(UUID requesterId, UUID targetId, String requesterName) {
        this.id = ID_COUNTER.incrementAndGet();
        this.requesterId = requesterId;
        this.targetId = targetId;
        this.requesterName = requesterName;
        this.creationTime = System.currentTimeMillis();
        this.invalidated = false;
    }
    
    public long getId() {
        return id;
    }
    
    public UUID getRequesterId() {
        return requesterId;
    }
    
    public UUID getTargetId() {
        return targetId;
    }
    
    public String getRequesterName() {
        return requesterName;
    }
    
    public long getCreationTime() {
        return creationTime;
    }
    
    public boolean isExpired(int timeoutSeconds) {
        // At exactly timeoutSeconds*1000 ms old the request is not yet expired.
        return System.currentTimeMillis() - creationTime > timeoutSeconds * 1000L;
    }
    
    public void invalidate() {
        this.invalidated = true;
    }
    
    public boolean isInvalidated() {
        return invalidated;
    }
    
    /**
     * Проверяет, является ли запрос валидным (не просрочен и не отменен)
     */
    public boolean isValid() {
        // Uses a fixed 60 s: for example, 60,500 ms after creation this returns false even if
        // invalidate was never called.
        return !invalidated && !isExpired(60); // 60 секунд по умолчанию
    }
}
