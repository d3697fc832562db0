/*
 * Test fixture: does the host's part for the tests on the stand-ins (current user, an entity with
 * rows in the store, a list page with its permission keys, a confirmation dialog), waits for a task
 * record to end and reads a written sheet back.
 */
package kd.hr.expt;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.list.BillList;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.expt.formplugin.HRExportCofirmEditPlugin;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public final class ExportFixture {
    public static final long USER = 1001L;
    public static final String PERM_ITEM = "4730fc9f000003ae";
    private static final AtomicInteger SEQ = new AtomicInteger();

    static {
        RequestContext.getOrCreate().setCurrUserId(USER);
    }

    private ExportFixture() {
    }

    public static DynamicObject row(Object... pairs) {
        DynamicObject row = new DynamicObject();
        for (int i = 0; i < pairs.length; i += 2) {
            row.set((String) pairs[i], pairs[i + 1]);
        }
        return row;
    }

    /**
     * A new registered entity with rows id 1..n, number "E<id>", name "N<id>" and dept.name "D<id>",
     * saved in reverse order so that store order is not number order.
     */
    public static String entity(int rows) {
        String entity = "t_emp" + SEQ.incrementAndGet();
        EntityMetadataCache.register(new MainEntityType(entity));
        for (long id = rows; id >= 1; id--) {
            ORM.create().save(entity, row("id", id, "number", "E" + id, "name", "N" + id, "dept", row("name", "D" + id)));
        }
        return entity;
    }

    /**
     * A list page of the entity listing number and name, with the user's export grant on it.
     */
    public static ListView listView(String entity, String orderBy, QFilter... filters) {
        BillList billList = new BillList("billlistap", entity, Arrays.asList(new ListField("number", "工号"), new ListField("name", "姓名")));
        billList.setFilterParameter(new FilterParameter(new ArrayList<>(Arrays.asList(filters)), orderBy));
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(entity);
        ListView view = new ListView(parameter, billList);
        view.getPageCache().put("CheckRightAppId", "hrpi");
        view.getPageCache().put("BillFormId", entity);
        view.getPageCache().put("PermissionItemId", PERM_ITEM);
        view.getPageCache().put("OperateName", "导出");
        kd.bos.form.mservice.ImportPermissionService.grant(USER, entity, PERM_ITEM);
        return view;
    }

    /**
     * The confirmation dialog opened from the list page with the given custom params (key, value,
     * ...), after initialize and afterCreateNewData.
     */
    public static FormView confirmDialog(ListView listView, Object... params) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setParentPageId(listView.getPageId());
        parameter.setCustomParam("content", "导出%s?");
        parameter.setCustomParam("displayName", "员工");
        parameter.setCustomParam("formId", listView.getFormShowParameter().getFormId());
        parameter.setCustomParam("queryEntityId", "");
        parameter.setCustomParam("entityname", "员工");
        for (int i = 0; i < params.length; i += 2) {
            parameter.setCustomParam((String) params[i], params[i + 1]);
        }
        FormView dialog = new FormView(parameter, new Label("message"), new Control("btnok"));
        HRExportCofirmEditPlugin plugin = new HRExportCofirmEditPlugin();
        plugin.setView(dialog);
        plugin.initialize();
        plugin.afterCreateNewData(new java.util.EventObject(dialog));
        return dialog;
    }

    /**
     * The task record once it is no longer running.
     */
    public static DynamicObject awaitTask(Object taskId) throws InterruptedException {
        DynamicObject task = new HRBaseServiceHelper("hies_taskinfo").queryOne(taskId);
        for (int i = 0; i < 300 && "running".equals(task.getString("schedulestatus")); i++) {
            Thread.sleep(100);
        }
        return task;
    }

    /**
     * The sheet's rows as the texts of their cells.
     */
    public static List<List<String>> readSheet(String path, int sheet) throws Exception {
        List<List<String>> rows = new ArrayList<>();
        try (XSSFWorkbook workbook = new XSSFWorkbook(new FileInputStream(path))) {
            for (Row row : workbook.getSheetAt(sheet)) {
                List<String> cells = new ArrayList<>();
                row.forEach(cell -> cells.add(new DataFormatter().formatCellValue(cell)));
                rows.add(cells);
            }
        }
        return rows;
    }
}
