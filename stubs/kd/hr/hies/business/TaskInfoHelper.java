/*
 * Stand-in for the sibling import/export module's task record service, over the store's
 * "hies_taskinfo" rows.
 */
package kd.hr.hies.business;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hies.common.dto.TaskInfo;

public class TaskInfoHelper {
    /**
     * Sets the record's status and extparam, each only when given.
     */
    public static void doUpdate(TaskInfo info) {
        HRBaseServiceHelper taskHelper = new HRBaseServiceHelper("hies_taskinfo");
        DynamicObject row = taskHelper.queryOne(info.getId());
        if (row == null) {
            throw new KDBizException("Task not found: " + info.getId());
        }
        if (info.getSchedulestatus() != null) {
            row.set("schedulestatus", info.getSchedulestatus());
        }
        if (info.getExtparam() != null) {
            row.set("extparam", info.getExtparam());
        }
        taskHelper.saveOne(row);
    }
}
