/*
 * Stand-in for the sibling import/export module's template scopes: a template's "usescope" is
 * "all" or the id of the one user who may use it.
 */
package kd.hr.hies.business;

import java.util.Arrays;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;

public class TemplateApplyScopeServiceHelper {
    public static QFilter getCurrentUserTemplate() {
        return new QFilter("usescope", "in", Arrays.asList("all", String.valueOf(RequestContext.get().getCurrUserId())));
    }
}
