package com.synoren.tpa;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps two indexes that must stay in step: one request per requester and one per target, both
 * pointing at the same object.
 */
public class TpaManager {
    private static final Map<UUID, TpaRequest> requestsByRequester = new HashMap<>();
    private static final Map<UUID, TpaRequest> requestsByTarget = new HashMap<>();
    /**
     * Never cleared by the remove methods or clearAllRequests, so the last ID sent to a target
     * stays valid here even after the request is removed.
     */
    private static final Map<UUID, Long> lastValidRequestId = new HashMap<>(); // Последний валидный ID запроса для каждого игрока
    
    /**
     * Проверяет, есть ли у игрока ожидающие запросы
     */
    public static boolean hasPendingRequest(UUID targetId) {
        return requestsByTarget.get(targetId) != null;
    }
    
    /**
     * Получает активный запрос для игрока
     */
    public static TpaRequest getPendingRequest(UUID targetId) {
        return requestsByTarget.get(targetId);
    }
    
    /**
     * Проверяет, есть ли ожидающий запрос от указанного отправителя
     */
    public static boolean hasPendingRequestFrom(UUID requesterId) {
        return requestsByRequester.containsKey(requesterId);
    }
    
    /**
     * Добавляет новый запрос в систему и отменяет предыдущий
     */
    public static void addRequest(TpaRequest request) {
        // Если у этого отправителя уже есть запрос, отменяем его
        TpaRequest oldRequest = requestsByRequester.get(request.getRequesterId());
        // Drops the requester's earlier request from both maps so it cannot later be accepted by
        // its old target.
        if (oldRequest != null) {
            oldRequest.invalidate();
            requestsByTarget.remove(oldRequest.getTargetId());
        }
        
        // Если у целевого игрока уже есть запрос, отменяем его
        TpaRequest oldTargetRequest = requestsByTarget.get(request.getTargetId());
        // Skips the case where the same requester already holds this target, since that entry was
        // just handled above and is overwritten below.
        if (oldTargetRequest != null && !oldTargetRequest.getRequesterId().equals(request.getRequesterId())) {
            oldTargetRequest.invalidate();
            requestsByRequester.remove(oldTargetRequest.getRequesterId());
        }
        
        // Добавляем новый запрос
        requestsByRequester.put(request.getRequesterId(), request);
        requestsByTarget.put(request.getTargetId(), request);
        
        // Сохраняем ID валидного запроса
        lastValidRequestId.put(request.getTargetId(), request.getId());
    }
    
    /**
     * Проверяет, является ли запрос последним отправленным указанному игроку
     */
    public static boolean isValidRequest(UUID targetId, long requestId) {
        Long lastId = lastValidRequestId.get(targetId);
        // Comparing by ID lets an older request object to the same target be rejected even if a
        // caller still holds it.
        return lastId != null && lastId.equals(requestId);
    }
    
    /**
     * Удаляет запрос по отправителю
     */
    public static TpaRequest removeRequest(UUID requesterId) {
        TpaRequest request = requestsByRequester.remove(requesterId);
        if (request != null) {
            requestsByTarget.remove(request.getTargetId());
            request.invalidate(); // Инвалидируем запрос
        }
        return request;
    }
    
    /**
     * Удаляет запрос по целевому игроку
     */
    public static TpaRequest removeRequestByTarget(UUID targetId) {
        TpaRequest request = requestsByTarget.remove(targetId);
        if (request != null) {
            requestsByRequester.remove(request.getRequesterId());
            request.invalidate(); // Инвалидируем запрос
        }
        return request;
    }
    
    /**
     * Очищает все запросы
     */
    public static void clearAllRequests() {
        // Invalidates every object first so callers still holding a reference see it as cancelled
        // after the maps are emptied.
        for (TpaRequest request : requestsByRequester.values()) {
            request.invalidate();
        }
        requestsByRequester.clear();
        requestsByTarget.clear();
    }
    
    /**
     * Возвращает все запросы
     */
    public static Collection<TpaRequest> getAllRequests() {
        // Returns the live map view, so changes through this manager show up in it and iterating
        // during a remove can fail.
        return requestsByRequester.values();
    }
}
