/*
 * Stand-in for the host platform's query filter: one condition "property operator value" with
 * the operators the module uses ("=", "!=", "in"), evaluated on a row by the stand-in store. A
 * property written as a number, as in QFilter.of("1 != 1"), is that number itself. The
 * serialized form is JSON, so a filter can cross the service boundary as a string and come back
 * equal.
 */
package kd.bos.orm.query;

import java.util.Arrays;
import java.util.Collection;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    /**
     * Reads "property operator value", e.g. "1 != 1".
     */
    public static QFilter of(String expression) {
        String[] parts = expression.trim().split("\\s+", 3);
        return new QFilter(parts[0], parts[1], parts[2]);
    }

    public boolean match(DynamicObject row) {
        Object left = property.matches("\\d+") ? property : row.get(property);
        switch (cp) {
            case "=":
                return same(left, value);
            case "!=":
                return !same(left, value);
            case "in":
                Collection<?> values = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
                return values.stream().anyMatch(item -> same(left, item));
            default:
                throw new KDBizException("QFilter operator not supported: " + cp);
        }
    }

    private static boolean same(Object left, Object right) {
        return String.valueOf(left).equals(String.valueOf(right));
    }

    public String toSerializedString() {
        JSONObject json = new JSONObject(true);
        json.put("property", property);
        json.put("cp", cp);
        json.put("value", value);
        return json.toJSONString();
    }

    public static QFilter fromSerializedString(String serialized) {
        JSONObject json = JSONObject.parseObject(serialized);
        return new QFilter(json.getString("property"), json.getString("cp"), json.get("value"));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof QFilter && toSerializedString().equals(((QFilter) other).toSerializedString());
    }

    @Override
    public int hashCode() {
        return toSerializedString().hashCode();
    }

    @Override
    public String toString() {
        return property + ' ' + cp + ' ' + value;
    }
}
