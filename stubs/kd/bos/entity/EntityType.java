/*
 * Stand-in for the host platform's entity type: a main entity or one of its entries, with the
 * alias (table) of an entry.
 */
package kd.bos.entity;

public class EntityType {
    private final String name;
    private final String alias;

    public EntityType(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }
}
