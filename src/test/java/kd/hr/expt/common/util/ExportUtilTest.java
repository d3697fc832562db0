/*
 * Tests ExportUtil's update of a rejected export task record in the store and its reading of a
 * person id through a virtual field registration.
 */
package kd.hr.expt.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.hr.expt.ExportFixture;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import org.junit.jupiter.api.Test;

/**
 * Saves a running task record and checks that ExportUtil.updateRejectExportTask rewrites its
 * schedulestatus and extparam in the store, and that getDynamicObjectHrPersonId takes the person
 * id from the object named by a registration's entryentity aliases.
 */
class ExportUtilTest {

    @Test
    void updateRejectExportTaskSetsStatusAndExtparam() {
        ORM.create().save("hies_taskinfo", ExportFixture.row("id", 7_300_101L, "creator", 1001L,
                "schedulestatus", "running", "extparam", "old"));
        ExportUtil.updateRejectExportTask(7_300_101L, "stopped", "{\"reject\":true}");
        DynamicObject task = new HRBaseServiceHelper("hies_taskinfo").queryOne(7_300_101L);
        assertEquals("stopped", task.getString("schedulestatus"));
        assertEquals("{\"reject\":true}", task.getString("extparam"));
    }

    @Test
    void hrPersonIdIsReadThroughLastEntryAlias() {
        DynamicObject row = ExportFixture.row("person", ExportFixture.row("id", 77L, "name", "A"),
                "manager", ExportFixture.row("id", 55L));
        DynamicObject registration = new DynamicObject();
        // The manager alias comes first and the person alias last; expecting 77, not 55, shows the
        // last entry wins and the part before the dot names the field read.
        registration.getDynamicObjectCollection("entryentity").add(ExportFixture.row("leftalias", "manager.name"));
        registration.getDynamicObjectCollection("entryentity").add(ExportFixture.row("leftalias", "person.name"));
        assertEquals(77L, ExportUtil.getDynamicObjectHrPersonId(row, registration));
    }
}
