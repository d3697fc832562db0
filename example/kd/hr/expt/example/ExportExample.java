/*
 * The start: plays the host platform's part in one whole export, on the stand-ins in stubs/ and
 * the module's own classes. It fills the store with an entity, its rows, one export template and
 * the user's grant, opens a list page and the export confirmation dialog, clicks OK, plays the
 * progress page that OK opened (the export runs through the service dispatch), reads the written
 * file back and last clicks the task through ExportTaskClick. It prints what each step showed and
 * exits non-zero when a step fails.
 */
package kd.hr.expt.example;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.mservice.ImportPermissionService;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.expt.business.ExportProgressHelper;
import kd.hr.expt.business.ExportTaskClick;
import kd.hr.expt.formplugin.HRExportCofirmEditPlugin;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hies.common.dto.Result;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Each step reads what the step before left behind: the dialog's parent is the list page, the
 * progress form and the task list are each the list view's last shown form, and the export runs on
 * the list page's id.
 */
public class ExportExample {

    /**
     * One entity number serves as the stored rows' entity, the template's entity, the grant's
     * entity and the list form id, so every step names the same entity.
     */
    private static final String ENTITY = "hrpi_employee";

    public static void main(String[] args) throws Exception {
        // The store: an entity with a few rows, one export template for it, and the user's grant.
        RequestContext.getOrCreate().setCurrUserId(1001L);
        EntityMetadataCache.register(new MainEntityType(ENTITY));
        // Rows are saved out of number order, E003 first, so a file sorted by number differs from
        // save order: ids 100, 101 and 102 go to E003, E001 and E002.
        String[][] employees = {{"E003", "王五", "研发部"}, {"E001", "张三", "人事部"}, {"E002", "李四", "财务部"}};
        for (int i = 0; i < employees.length; i++) {
            ORM.create().save(ENTITY, row("id", 100L + i, "number", employees[i][0], "name", employees[i][1], "dept", row("name", employees[i][2])));
        }
        DynamicObject tpl = row("id", 900L, "name", "员工导出模板", "entity", row("number", ENTITY), "tmpltype", "export",
            "source", "normal", "enable", "1", "usescope", "all", "importtype", "new");
        // None of the three field rows sets entityid, so getTplFields hands all of them to the
        // main entity, and its sheet gets three columns in this order.
        tpl.getDynamicObjectCollection("fieldentry").addAll(Arrays.asList(row("field", "number", "name", "工号"),
            row("field", "name", "name", "姓名"), row("field", "dept.name", "name", "部门")));
        ORM.create().save("hies_diaetplconf", tpl);
        // Grants user 1001, the current user set above, the same permission item id that the list
        // page puts in its cache.
        ImportPermissionService.grant(1001L, ENTITY, "4730fc9f000003ae");

        // The list page, sorted by number, and the confirmation dialog opened from it.
        BillList billList = new BillList("billlistap", ENTITY, Arrays.asList(new ListField("number", "工号"), new ListField("name", "姓名")));
        // The list carries its filter and the order number asc; the export later reaches this list
        // page through its pageId.
        billList.setFilterParameter(new FilterParameter(Arrays.asList(new QFilter("number", "!=", "")), "number asc"));
        FormShowParameter listParameter = new FormShowParameter();
        listParameter.setFormId(ENTITY);
        ListView listView = new ListView(listParameter, billList);
        String[][] permission = {{"CheckRightAppId", "hrpi"}, {"BillFormId", ENTITY}, {"PermissionItemId", "4730fc9f000003ae"}, {"OperateName", "导出"}};
        Arrays.stream(permission).forEach(entry -> listView.getPageCache().put(entry[0], entry[1]));

        FormShowParameter dialogParameter = new FormShowParameter();
        // With the list page as parent, the form that OK opens shows up in the list view's shown
        // forms, where it is looked up below.
        dialogParameter.setParentPageId(listView.getPageId());
        Map<String, Object> dialogParams = dialogParameter.getCustomParams();
        // exportModle Tpl makes the writer build each sheet's header from the template's fields;
        // only ByList would take the list's fields instead.
        dialogParams.putAll(Map.of("content", "确定导出“%s”的数据吗？", "displayName", "员工", "formId", ENTITY, "queryEntityId", "",
            "exportModle", "Tpl", "tmpltype", "export", "entityname", "员工"));
        FormView dialog = new FormView(dialogParameter, new Label("message"), new Control("btnok"));
        HRExportCofirmEditPlugin plugin = new HRExportCofirmEditPlugin();
        // The plug-in is wired to the view first, then initialized, then given afterCreateNewData;
        // the message label is read only after all three.
        plugin.setView(dialog);
        plugin.initialize();
        plugin.afterCreateNewData(new EventObject(dialog));
        System.out.println("1. Dialog message: " + ((Label) dialog.getControl("message")).getText());
        dialog.getControl("btnok").click();
        // OK counts as passed only when the dialog showed no notification and closed itself.
        check(dialog.getNotifications().isEmpty() && dialog.isClosed(), "OK did not go through: " + dialog.getNotifications());
        // The newest shown form is the last one in the list, here the progress form that OK
        // opened.
        FormShowParameter progressParameter = listView.getShownForms().get(listView.getShownForms().size() - 1);
        System.out.println("2. OK opened: " + progressParameter.getFormId() + ", file " + progressParameter.getCustomParam("exportFileName"));

        // The progress page: its texts, then the export through the service, until the task record ends.
        String[] labels = {"maintitle", "exportfilename", "remainingtime", "progress", "tips", "showhistory"};
        FormView progress = new FormView(progressParameter, Arrays.stream(labels).map(Label::new).toArray(Label[]::new));
        long start = System.currentTimeMillis();
        ExportProgressHelper.initText(progress, (String) progressParameter.getCustomParam("exportFileName"));
        // A copy, so adding exportType and pageId leaves the progress form's own params as they
        // were.
        Map<String, Object> params = new HashMap<>(progressParameter.getCustomParams());
        params.put("exportType", "Filter");
        params.put("pageId", listView.getPageId());
        // The call returns a Result whose data is the new task's id, used both to read the task
        // record and in the printed line below.
        Result result = (Result) DispatchServiceHelper.invokeService("kd.hr.expt.servicehelper", "hrpi", "IExportService", "submitNewTask", params);
        check(result.isSuccess(), "submitNewTask: " + result.getMsg());
        DynamicObject task = new HRBaseServiceHelper("hies_taskinfo").queryOne(result.getData());
        // Checks the task record every 100 ms while its status is running and gives up 60 seconds
        // after start; the check below then fails unless the status is completed.
        while ("running".equals(task.getString("schedulestatus")) && System.currentTimeMillis() - start < 60000) {
            Thread.sleep(100);
        }
        System.out.println("3. Task " + result.getData() + " ended " + task.getString("schedulestatus") + ": " + task.getString("filepath"));
        check("completed".equals(task.getString("schedulestatus")), "The export did not complete: " + task.getString("errormsg"));
        // The elapsed time is passed as text in milliseconds, for example 850ms.
        ExportProgressHelper.completeText(progress, task.getString("totalcount"), (System.currentTimeMillis() - start) + "ms");
        for (String label : labels) {
            System.out.println("   " + label + ": " + ((Label) progress.getControl(label)).getText() + (progress.isVisible(label) ? "" : " (hidden)"));
        }
        try (XSSFWorkbook workbook = new XSSFWorkbook(new FileInputStream(task.getString("filepath")))) {
            for (Row row : workbook.getSheetAt(0)) {
                StringBuilder line = new StringBuilder("   |");
                row.forEach(cell -> line.append(' ').append(new DataFormatter().formatCellValue(cell)).append(" |"));
                System.out.println(line);
            }
            // getLastRowNum is zero-based: the header at row 0 plus three data rows gives 3, equal
            // to employees.length.
            check(workbook.getSheetAt(0).getLastRowNum() == employees.length, "The file does not hold every row.");
        }

        // The task click: the task record list of the current user.
        FormView mainView = new FormView(new FormShowParameter());
        ExportTaskClick taskClick = new ExportTaskClick();
        taskClick.setMainView(mainView);
        taskClick.setJobFormInfo(new JobFormInfo(listView.getPageId()));
        taskClick.click(new ClickEventArgs(taskClick));
        // The task list that the click opened is again the list view's last shown form.
        ListShowParameter taskList = (ListShowParameter) listView.getShownForms().get(listView.getShownForms().size() - 1);
        // Queries the task list's own entity with that list's filter, with start 0 and count -1,
        // and prints the named fields of each record.
        List<DynamicObject> records = ORM.create().query(taskList.getBillFormId(), "id, creator, oprtype, schedulestatus, filename",
            new QFilter[] {taskList.getListFilterParameter().getFilter()}, null, 0, -1);
        System.out.println("4. Task list " + taskList.getBillFormId() + " (" + taskList.getOpenStyle().getShowType() + "): " + records);
        check(records.size() == 1, "The task list does not hold the task.");
    }

    /**
     * Builds a row from alternating keys and values, e.g. row("id", 900L, "name", "x") sets id to
     * 900 and name to x; an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static DynamicObject row(Object... pairs) {
        DynamicObject row = new DynamicObject();
        for (int i = 0; i < pairs.length; i += 2) {
            row.set((String) pairs[i], pairs[i + 1]);
        }
        return row;
    }

    /**
     * The IllegalStateException leaves main uncaught, so its message names the failed step and no
     * later step runs.
     */
    private static void check(boolean passed, String failure) {
        if (!passed) {
            throw new IllegalStateException(failure);
        }
    }
}
