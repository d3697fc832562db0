/*
 * Stand-in for the host platform's selected list rows, in the order they were ticked.
 */
package kd.bos.entity.datamodel;

import java.util.ArrayList;

public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {
    private static final long serialVersionUID = 1L;

    /**
     * The rows' primary keys, each once.
     */
    public Object[] getPrimaryKeyValues() {
        return stream().map(ListSelectedRow::getPrimaryKeyValue).distinct().toArray();
    }
}
