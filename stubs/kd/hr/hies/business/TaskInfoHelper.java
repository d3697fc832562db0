/*
 * Stand-in for the sibling import/export module's task record service, over the store's
 * "hies_taskinfo" rows.
 */
package kd.hr.hies.business;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hies.common.dto.TaskInfo;

public class TaskInfoHelper {
    /**
     * Sets the record's status and extparam, each only when given.
     */
    public static void doUpdate(TaskInfo info) {
        ORM orm = ORM.create();
        DynamicObject row = orm.query("hies_taskinfo", null, new QFilter[] {new QFilter("id", "=", info.getId())}, null, 0, 1)
            .stream().findFirst().orElseThrow(() -> new KDBizException("Task not found: " + info.getId()));
        if (info.getSchedulestatus() != null) {
            row.set("schedulestatus", info.getSchedulestatus());
        }
        if (info.getExtparam() != null) {
            row.set("extparam", info.getExtparam());
        }
        orm.save("hies_taskinfo", row);
    }
}
