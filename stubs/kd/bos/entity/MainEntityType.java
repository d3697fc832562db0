/*
 * Stand-in for the host platform's main entity type: the entity with its entries by name.
 */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class MainEntityType extends EntityType {
    private final Map<String, EntityType> allEntities = new LinkedHashMap<>();

    public MainEntityType(String name, EntityType... entries) {
        super(name, name);
        allEntities.put(name, this);
        for (EntityType entry : entries) {
            allEntities.put(entry.getName(), entry);
        }
    }

    public Map<String, EntityType> getAllEntities() {
        return allEntities;
    }
}
