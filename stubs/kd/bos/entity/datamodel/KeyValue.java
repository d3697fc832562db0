/*
 * Stand-in for the host platform's key and value pair.
 */
package kd.bos.entity.datamodel;

public class KeyValue {
    private final String key;
    private final String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
