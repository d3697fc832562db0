/*
 * Stand-in for the sibling import module's permission filters: the data rule is the one set on
 * the host's data rules; the stand-in has no business units, so there is no main-unit filter.
 */
package kd.hr.impt.core.validate.helper;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.svc.util.permission.datarule.DataRulePermissionUtil;

public class DataValidateServiceHelper {
    public static QFilter getDataRule(String entityId, String permItemId, String appId) {
        return DataRulePermissionUtil.getDataRule(RequestContext.get().getCurrUserId(), appId, entityId);
    }

    public static QFilter getPermMainBUQFilter(String entityId) {
        return null;
    }
}
