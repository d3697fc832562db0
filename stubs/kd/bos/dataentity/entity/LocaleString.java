/*
 * Stand-in for the host platform's multi-language text; the stand-in holds one language.
 */
package kd.bos.dataentity.entity;

import java.io.Serializable;

public class LocaleString implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String value;

    public LocaleString(String value) {
        this.value = value;
    }

    public String getLocaleValue() {
        return value;
    }
}
