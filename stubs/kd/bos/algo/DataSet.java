/*
 * Stand-in for the host platform's data set: the rows of one store query, read once, in order.
 */
package kd.bos.algo;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DataSet implements Iterator<Row>, Iterable<Row> {
    private final List<String> fields;
    private final Iterator<DynamicObject> rows;

    /**
     * @param selectFields the queried columns, comma-separated, as the rows hold them
     */
    public DataSet(String selectFields, DynamicObjectCollection rows) {
        this.fields = Arrays.asList(selectFields.replace(" ", "").split(","));
        this.rows = rows.iterator();
    }

    @Override
    public boolean hasNext() {
        return rows.hasNext();
    }

    @Override
    public Row next() {
        return new Row(fields, rows.next());
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    public void close() {
        // Nothing is held open: the rows were read when the query ran.
    }
}
