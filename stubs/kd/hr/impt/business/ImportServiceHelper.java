/*
 * Stand-in for the sibling import module's service helpers: an entity has history versions when
 * the store holds a row of it that is not the current version ("iscurrentversion" "0").
 */
package kd.hr.impt.business;

import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class ImportServiceHelper {
    public static boolean hasHis(String entityId) {
        return ORM.create().exists(entityId, new QFilter("iscurrentversion", "=", "0"));
    }
}
