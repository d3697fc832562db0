/*
 * Stand-in for the host platform's data set: the rows of one store query, read once, in order.
 * Like the platform's, it stays open until closed; OPEN counts those not yet closed.
 */
package kd.bos.algo;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DataSet implements Iterator<Row>, Iterable<Row> {
    public static final AtomicInteger OPEN = new AtomicInteger();
    private boolean closed;
    private final List<String> fields;
    private final Iterator<DynamicObject> rows;

    /**
     * @param selectFields the queried columns, comma-separated, as the rows hold them
     */
    public DataSet(String selectFields, DynamicObjectCollection rows) {
        this.fields = Arrays.asList(selectFields.replace(" ", "").split(","));
        this.rows = rows.iterator();
        OPEN.incrementAndGet();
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
        if (!closed) {
            closed = true;
            OPEN.decrementAndGet();
        }
    }
}
