/*
 * Stand-in for the host platform's selected list row: its primary key and, for entry rows, the
 * entry keys.
 */
package kd.bos.entity.datamodel;

import java.io.Serializable;

public class ListSelectedRow implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Object primaryKeyValue;
    /**
     * This stub can set these three keys but has no getters for them, unlike the platform's row,
     * which returns them.
     */
    private Object entryPrimaryKeyValue;
    private Object subEntryPrimaryKeyValue;
    private Object queryEntityPrimayKeyValue;

    public ListSelectedRow(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public void setEntryPrimaryKeyValue(Object entryPrimaryKeyValue) {
        this.entryPrimaryKeyValue = entryPrimaryKeyValue;
    }

    public void setSubEntryPrimaryKeyValue(Object subEntryPrimaryKeyValue) {
        this.subEntryPrimaryKeyValue = subEntryPrimaryKeyValue;
    }

    public void setQueryEntityPrimayKeyValue(Object queryEntityPrimayKeyValue) {
        this.queryEntityPrimayKeyValue = queryEntityPrimayKeyValue;
    }
}
