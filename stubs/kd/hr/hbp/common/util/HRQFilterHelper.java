/*
 * Stand-in for the HR base platform's filter helpers: enabled rows have "enable" "1".
 */
package kd.hr.hbp.common.util;

import kd.bos.orm.query.QFilter;

public class HRQFilterHelper {
    public static QFilter buildEnable() {
        return new QFilter("enable", "=", "1");
    }
}
