/*
 * Stand-in for the host platform's ORM, and the one in-memory entity store behind every query of
 * the stand-ins: rows by entity number, kept in the order they were first saved and keyed by "id".
 * A query filters (all filters must match), sorts by "f asc, g desc", skips, limits, and returns
 * either the stored rows or, when fields are named, new rows holding those columns.
 */
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class ORM {
    private static final Map<String, Map<Object, DynamicObject>> TABLES = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis());

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entityName) {
        return IDS.incrementAndGet();
    }

    /**
     * Inserts the row, or replaces the stored row with the same id.
     */
    public void save(String entityName, DynamicObject row) {
        Map<Object, DynamicObject> table = TABLES.computeIfAbsent(entityName, key -> new LinkedHashMap<>());
        synchronized (table) {
            table.put(row.getPkValue(), row);
        }
    }

    public boolean exists(String entityName, QFilter filter) {
        return !query(entityName, null, new QFilter[] {filter}, null, 0, 1).isEmpty();
    }

    /**
     * @param fields  comma-separated columns; blank returns the stored rows themselves
     * @param filters null entries are skipped
     * @param limit   a negative limit returns every row
     */
    public DynamicObjectCollection query(String entityName, String fields, QFilter[] filters, String orderBy, int start, int limit) {
        Map<Object, DynamicObject> table = TABLES.getOrDefault(entityName, new LinkedHashMap<>());
        List<DynamicObject> rows;
        synchronized (table) {
            rows = new ArrayList<>(table.values());
        }
        Stream<DynamicObject> stream = rows.stream();
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            if (filter != null) {
                stream = stream.filter(filter::match);
            }
        }
        stream = stream.sorted(comparator(orderBy)).skip(start);
        if (limit >= 0) {
            stream = stream.limit(limit);
        }
        List<String> columns = fields == null || fields.trim().isEmpty() ? null
            : Arrays.stream(fields.split(",")).map(String::trim).collect(Collectors.toList());
        DynamicObjectCollection result = new DynamicObjectCollection();
        stream.forEach(row -> result.add(columns == null ? row : project(row, columns)));
        return result;
    }

    private static DynamicObject project(DynamicObject row, List<String> columns) {
        DynamicObject copy = new DynamicObject();
        columns.forEach(column -> copy.set(column, row.get(column)));
        return copy;
    }

    private static Comparator<DynamicObject> comparator(String orderBy) {
        Comparator<DynamicObject> comparator = (a, b) -> 0;
        for (String part : orderBy == null ? new String[0] : orderBy.trim().split("\\s*,\\s*")) {
            if (part.isEmpty()) {
                continue;
            }
            String[] words = part.split("\\s+");
            Comparator<DynamicObject> byField = (a, b) -> compare(a.get(words[0]), b.get(words[0]));
            comparator = comparator.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? byField.reversed() : byField);
        }
        return comparator;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return Objects.toString(a).compareTo(Objects.toString(b));
    }
}
