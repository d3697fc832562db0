/*
 * Tests the task click that opens the user's export task list (on the job form's parent view or
 * on the main view) and the progress dialog texts of ExportProgressHelper.
 */
package kd.hr.expt.business;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.hr.expt.ExportFixture;
import kd.hr.expt.mservice.ExportServiceImpl;
import kd.hr.hies.common.dto.Result;
import org.junit.jupiter.api.Test;

/**
 * Runs one real filtered export so the current user owns a completed task record, then checks that
 * ExportTaskClick opens the task list on the right view and filters it to that user's export
 * tasks. A second test drives ExportProgressHelper's init, progress and complete texts on one
 * dialog view with six labels. The click test reuses one main view across three passes, so the
 * final counts of shown forms add up over the loop.
 */
class ExportTaskClickTest {

    @Test
    void clickListsOwnExportTasksOnParentOrMainView() throws Exception {
        String entity = ExportFixture.entity(3);
        ListView list = ExportFixture.listView(entity, "number asc");
        Map<String, Object> params = new HashMap<>(Map.of("formId", entity, "exportType", "Filter",
                "pageId", list.getPageId(), "exportFileName", "x"));
        Result result = new ExportServiceImpl().submitNewTask(params);
        DynamicObject task = ExportFixture.awaitTask(result.getData());
        // The task's errormsg is the assertion message, so a failed export reports its cause
        // rather than only the status.
        assertEquals("completed", task.getString("schedulestatus"), task.getString("errormsg"));
        // A second export task by creator 2002, saved directly, must be left out: the list filter
        // has to narrow by creator, not only by oprtype.
        DynamicObject other = ExportFixture.row("id", 7_300_001L, "creator", 2002L, "oprtype", "export");
        ORM.create().save("hies_taskinfo", other);
        FormView main = new FormView(new FormShowParameter());
        // Three cases: a job form info naming the list's page, one with a blank page id, and none
        // at all; only the first may open on the list page, the other two fall back to the main
        // view.
        JobFormInfo[] infos = {new JobFormInfo(list.getPageId()), new JobFormInfo(" "), null};
        for (JobFormInfo info : infos) {
            FormView target = info == infos[0] ? list : main;
            ExportTaskClick click = new ExportTaskClick();
            click.setMainView(main);
            click.setJobFormInfo(info);
            click.click(new ClickEventArgs(click));
            // The last shown form is taken because the main view keeps the forms of earlier
            // passes.
            List<?> shown = target.getShownForms();
            ListShowParameter p = (ListShowParameter) shown.get(shown.size() - 1);
            // Checked on every pass, so the blank and null passes must leave main's sent actions
            // at exactly the list view.
            assertEquals(List.of(list), main.getSentActions());
            assertEquals("hies_taskinfo", p.getBillFormId());
            assertEquals(ShowType.MainNewTabPage, p.getOpenStyle().getShowType());
            assertEquals("export", p.getCustomParam("oprtype"));
            assertEquals("15NPDX/GJFOO", p.getCustomParam("checkRightAppId"));
            // Runs the shown list's own filter against the store (limit -1 for all rows), so the
            // test checks what the filter selects, not how it is built.
            List<DynamicObject> rows = ORM.create().query(p.getBillFormId(), null,
                    new QFilter[] {p.getListFilterParameter().getFilter()}, null, 0, -1);
            assertTrue(rows.contains(task));
            assertFalse(rows.contains(other));
            rows.forEach(row -> assertEquals(1001L, row.getLong("creator")));
        }
        // One form on the list page from the first pass, two on the main view from the blank and
        // null passes.
        assertEquals(1, list.getShownForms().size());
        assertEquals(2, main.getShownForms().size());
    }

    @Test
    void progressDialogTextsAndStatesFollowInitProgressComplete() {
        // Label index follows this order: 0 title, 1 file name, 2 remaining time, 3 percent, 4
        // tips, 5 history link.
        String[] keys = {"maintitle", "exportfilename", "remainingtime", "progress", "tips", "showhistory"};
        Label[] labels = new Label[keys.length];
        for (int i = 0; i < keys.length; i++) {
            labels[i] = new Label(keys[i]);
        }
        FormView view = new FormView(new FormShowParameter(), labels);
        ExportProgressHelper.initText(view, "emp.xlsx");
        assertEquals("emp.xlsx", labels[1].getText());
        // initText leaves remaining time and percent unset until the first progress call.
        assertNull(labels[2].getText());
        assertNull(labels[3].getText());
        // Kept so the completion step can be checked not to change the tips text.
        String tips = labels[4].getText();
        assertFalse(tips.isBlank());
        assertFalse(labels[5].getText().isBlank());
        assertFalse(view.isEnabled("exportfilename"));
        assertFalse(view.isVisible("sucvector") || view.isVisible("close"));

        // Counts come as strings and the percent as an int: 200 and 1000 give "(200/1000)" in the
        // title, 20 gives "20%".
        ExportProgressHelper.progressText(view, "200", "1000", "3s", 20);
        assertTrue(labels[0].getText().contains("(200/1000)"));
        assertTrue(labels[2].getText().contains("3s"));
        assertEquals("20%", labels[3].getText());

        ExportProgressHelper.completeText(view, "1000", "9s");
        assertTrue(labels[0].getText().contains("1000"));
        assertTrue(labels[2].getText().contains("9s"));
        // completeText leaves the percent label at its last value, 20%, rather than setting it to
        // 100%.
        assertEquals("20%", labels[3].getText());
        assertEquals(tips, labels[4].getText());
        assertEquals("emp.xlsx", labels[1].getText());
        assertTrue(view.isEnabled("exportfilename"));
        assertTrue(view.isVisible("sucvector") && view.isVisible("close"));
        // On completion these four are hidden, while sucvector and close became visible.
        for (String key : new String[] {"tips", "progress", "btncancel", "tobackgroud"}) {
            assertFalse(view.isVisible(key), key);
        }
    }
}
