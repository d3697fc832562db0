/*
 * Stand-in for the host platform's data rules: an entity has no data rule unless the host set one.
 */
package kd.bos.svc.util.permission.datarule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.orm.query.QFilter;

public class DataRulePermissionUtil {
    private static final Map<String, QFilter> RULES = new ConcurrentHashMap<>();

    /**
     * A null rule removes the entity's rule.
     */
    public static void setDataRule(String entityNumber, QFilter rule) {
        if (rule == null) {
            RULES.remove(entityNumber);
        } else {
            RULES.put(entityNumber, rule);
        }
    }

    public static QFilter getDataRule(long userId, String appId, String entityNumber) {
        return RULES.get(entityNumber);
    }
}
