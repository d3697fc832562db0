/*
 * Stand-in for the host platform's data-set row: values by column name or by column index.
 */
package kd.bos.algo;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class Row {
    private final List<String> fields;
    private final DynamicObject values;

    Row(List<String> fields, DynamicObject values) {
        this.fields = fields;
        this.values = values;
    }

    public Object get(String field) {
        return values.get(field);
    }

    public Object get(int index) {
        return values.get(fields.get(index));
    }
}
