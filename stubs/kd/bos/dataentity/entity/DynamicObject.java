/*
 * Stand-in for the host platform's data row: a map of property values. A dotted name such as
 * "entity.number" is read as given when the row holds that key (a queried column), otherwise it
 * walks into the nested row; getPkValue() is the "id" property.
 */
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Map<String, Object> values = Collections.synchronizedMap(new LinkedHashMap<>());

    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        Object head = dot > 0 ? values.get(name.substring(0, dot)) : null;
        return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null ? 0L : Long.parseLong(value.toString());
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) values.computeIfAbsent(name, key -> new DynamicObjectCollection());
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
