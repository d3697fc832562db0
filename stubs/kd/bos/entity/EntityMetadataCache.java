/*
 * Stand-in for the host platform's metadata cache: the entity and query entity types that the
 * host registered; null for any other number.
 */
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static void register(MainEntityType type) {
        TYPES.put(type.getName(), type);
    }

    public static MainEntityType getDataEntityType(String number) {
        return number == null ? null : TYPES.get(number);
    }
}
