/*
 * Stand-in for the sibling import/export module's operation types of a task record.
 */
package kd.hr.hies.common.enu;

public enum OprType {
    EXPORT("export");

    private final String value;

    OprType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
