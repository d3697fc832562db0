/*
 * Tests of the export engine through the export service: list and template exports read back
 * from the written file, the plug-in events, MEMS child rows, failures, recovery, and the pipeline
 * rules (batch sizes, the end marker) that these rest on.
 */
package kd.hr.expt.core;

import static kd.hr.expt.ExportFixture.awaitTask;
import static kd.hr.expt.ExportFixture.entity;
import static kd.hr.expt.ExportFixture.listView;
import static kd.hr.expt.ExportFixture.readSheet;
import static kd.hr.expt.ExportFixture.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.list.BillList;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.expt.common.dto.BaseExportBillData;
import kd.hr.expt.common.dto.FinishedDataPackage;
import kd.hr.expt.common.plugin.AfterInitContextArgs;
import kd.hr.expt.common.plugin.AfterLoadUserPluginEventArgs;
import kd.hr.expt.common.plugin.AfterQueryDataEventArgs;
import kd.hr.expt.common.plugin.BeforeCreateHeaderColumnEventArgs;
import kd.hr.expt.common.plugin.BeforeQueryPrimaryKeysEventArgs;
import kd.hr.expt.common.plugin.BeforeWriteDataEventArgs;
import kd.hr.expt.common.plugin.HRExportPlugin;
import kd.hr.expt.core.init.ExportStart;
import kd.hr.expt.core.query.DataFlowSuggester;
import kd.hr.expt.mservice.ExportServiceImpl;
import kd.hr.hies.common.dto.Result;

/**
 * Each export test builds an entity with the fixture, submits a task through ExportServiceImpl,
 * waits for the task record and reads the written xlsx back by sheet and column. Helpers build the
 * request map, tick list rows and save templates in hies_diaetplconf. Two plug-in classes are
 * passed by class name in opPlugins: one records the events it receives, one throws while its
 * static switch is on. The last test works below the service, on DataFlowSuggester and
 * ExportWorker directly.
 */
public class ExportEngineTest {

    private final ExportServiceImpl service = new ExportServiceImpl();

    /**
     * The plug-in is passed by class name, so the test reads its events through this static list;
     * it is synchronized because the export runs off the test thread, which waits for it in
     * awaitTask.
     */
    public static class RecordingPlugin implements HRExportPlugin {
        static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<>());

        public void afterLoadUserPlugin(AfterLoadUserPluginEventArgs args) {
            EVENTS.add("afterLoadUserPlugin");
        }

        public void afterInitContext(AfterInitContextArgs args) {
            EVENTS.add("afterInitContext");
            // Only the file name change is checked directly (renamed.xlsx); with
            // filterToSelectByList on and nothing ticked, the export must still write all three
            // rows.
            args.setFileName("renamed");
            args.setSerialModel(true);
            args.setFilterToSelectByList(true);
        }

        public void beforeQueryPrimaryKeys(BeforeQueryPrimaryKeysEventArgs args) {
            EVENTS.add("beforeQueryPrimaryKeys");
        }

        public void afterQueryData(AfterQueryDataEventArgs args) {
            EVENTS.add("afterQueryData");
        }

        public void beforeCreateHeaderColumn(BeforeCreateHeaderColumnEventArgs args) {
            EVENTS.add("beforeCreateHeaderColumn");
        }

        public void beforeWriteData(BeforeWriteDataEventArgs args) {
            EVENTS.add("beforeWriteData");
        }
    }

    public static class FailingPlugin implements HRExportPlugin {
        /**
         * Volatile because the test thread flips it while the export reads it on another thread.
         */
        static volatile boolean fail = true;

        public void afterQueryData(AfterQueryDataEventArgs args) {
            if (fail) {
                throw new IllegalStateException("load failed");
            }
        }
    }

    /**
     * Later pairs in more overwrite earlier keys; the fixed exportFileName "export" is why files
     * end in export.xlsx.
     */
    private static Map<String, Object> params(ListView list, String exportType, Object... more) {
        Map<String, Object> params = new HashMap<>();
        params.put("formId", list.getFormShowParameter().getFormId());
        params.put("pageId", list.getPageId());
        params.put("exportType", exportType);
        params.put("exportFileName", "export");
        for (int i = 0; i < more.length; i += 2) {
            params.put((String) more[i], more[i + 1]);
        }
        return params;
    }

    /**
     * A refused submission fails here with the service's message instead of waiting on a null task
     * id.
     */
    private DynamicObject export(Map<String, Object> params) throws Exception {
        Result result = service.submitNewTask(params);
        assertTrue(result.isSuccess(), result.getMsg());
        return awaitTask(result.getData());
    }

    /**
     * Checks completion first, with errormsg as message; the first value is the header caption,
     * e.g. [工号, E6, E5, ...].
     */
    private static List<String> column(DynamicObject task, int sheet, int column) throws Exception {
        assertEquals("completed", task.getString("schedulestatus"), task.getString("errormsg"));
        List<String> values = new ArrayList<>();
        readSheet(task.getString("filepath"), sheet).forEach(row -> values.add(row.get(column)));
        return values;
    }

    /**
     * Rows are ticked in the order given; the Select tests tick out of order to show output
     * follows list order, not tick order.
     */
    private static void tick(ListView list, Object... ids) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        Arrays.stream(ids).forEach(id -> rows.add(new ListSelectedRow(id)));
        ((BillList) list.getControl("billlistap")).setSelectedRows(rows);
    }

    /**
     * Fields come in triples of entity id, field path and caption; these tests use an empty entity
     * id for fields of the exported entity and a child entity id for MEMS fields.
     */
    private static DynamicObject template(String entity, Object... fields) {
        DynamicObject tpl = row("id", ORM.create().genLongId("hies_diaetplconf"), "name", "tpl", "entity", row("number", entity));
        for (int i = 0; i < fields.length; i += 3) {
            tpl.getDynamicObjectCollection("fieldentry").add(row("entityid", fields[i], "field", fields[i + 1], "name", fields[i + 2]));
        }
        ORM.create().save("hies_diaetplconf", tpl);
        return tpl;
    }

    @Test
    public void listExportWritesTheFilteredRowsInListOrder() throws Exception {
        String entity = entity(6);
        // Six rows, E3 filtered out, number descending: E6, E5, E4, E2, E1 after the header.
        DynamicObject task = export(params(listView(entity, "number desc", new QFilter("number", "!=", "E3")), "Filter"));
        assertEquals(Arrays.asList("工号", "E6", "E5", "E4", "E2", "E1"), column(task, 0, 0));
        assertEquals("N6", readSheet(task.getString("filepath"), 0).get(1).get(1));
        assertEquals(RequestContext.get().getCurrUserId(), task.get("creator"));
        assertTrue(task.getString("filepath").endsWith("export.xlsx"));
    }

    @Test
    public void listSelectExportWritesTheTickedRowsInListOrder() throws Exception {
        ListView list = listView(entity(5), "number asc");
        // Ticks 4, 2, 5 under number ascending give E2, E4, E5.
        tick(list, 4L, 2L, 5L);
        assertEquals(Arrays.asList("工号", "E2", "E4", "E5"), column(export(params(list, "Select")), 0, 0));
    }

    @Test
    public void templateExportWritesTheTemplateFieldsOfTheSelectedRowsInListOrder() throws Exception {
        String entity = entity(4);
        ListView list = listView(entity, "number desc");
        // Under number descending, ticks 1, 4, 2 give E4, E2, E1, and dept.name of the same rows
        // gives D4, D2, D1.
        tick(list, 1L, 4L, 2L);
        DynamicObject tpl = template(entity, "", "number", "工号", "", "dept.name", "部门");
        DynamicObject task = export(params(list, "Select", "exportModle", "Tpl", "tplpkid", tpl.getString("id")));
        assertEquals(Arrays.asList("工号", "E4", "E2", "E1"), column(task, 0, 0));
        assertEquals(Arrays.asList("部门", "D4", "D2", "D1"), column(task, 0, 1));

        // With a query entity registered and named on the template, a Filter export with no filter
        // must return all four rows D4..D1.
        EntityMetadataCache.register(new QueryEntityType(entity + "_q", entity));
        tpl.set("queryentity", entity + "_q");
        // The open count read before and after must match, so the query-entity path leaves no data
        // set open.
        int open = DataSet.OPEN.get();
        assertEquals(Arrays.asList("部门", "D4", "D3", "D2", "D1"), column(export(params(list, "Filter", "exportModle", "Tpl",
            "tplpkid", tpl.getString("id"))), 0, 1));
        assertEquals(open, DataSet.OPEN.get());
    }

    @Test
    public void pluginsGetEveryEventAndTheirContextChangesTakeEffect() throws Exception {
        RecordingPlugin.EVENTS.clear();
        DynamicObject task = export(params(listView(entity(3), "number desc"), "Filter", "opPlugins", RecordingPlugin.class.getName()));
        assertEquals(Arrays.asList("工号", "E3", "E2", "E1"), column(task, 0, 0));
        assertEquals("renamed.xlsx", new File(task.getString("filepath")).getName());
        // The first three events must come in this order; the later ones are checked only for
        // presence.
        assertEquals(Arrays.asList("afterLoadUserPlugin", "afterInitContext", "beforeQueryPrimaryKeys"), RecordingPlugin.EVENTS.subList(0, 3));
        assertTrue(RecordingPlugin.EVENTS.containsAll(Arrays.asList("beforeCreateHeaderColumn", "afterQueryData", "beforeWriteData")));
    }

    @Test
    public void memsTemplateExportsTheRelatedChildRowsAfterTheMainRows() throws Exception {
        String main = entity(3);
        // An entity with no rows registers the child table; its rows are saved by hand with person
        // links to main ids 1, 3 and 9.
        String child = entity(0);
        ORM.create().save(child, row("id", 11L, "person", 1L, "company", "C1"));
        ORM.create().save(child, row("id", 12L, "person", 3L, "company", "C3"));
        ORM.create().save(child, row("id", 13L, "person", 9L, "company", "C9"));
        DynamicObject tpl = template(main, "", "number", "工号", child, "company", "公司");
        tpl.set("entitytype", "MEMS");
        // The relation joins child.person to main.id.
        tpl.getDynamicObjectCollection("entityrelation").add(row("rentity", row("id", child),
            "relationleftprop", child + ".person", "relationrightprop", main + ".id"));
        // E2 is filtered out and person 9 has no main row, so only C1 and C3 reach sheet 1, in the
        // order of the main rows E1, E3.
        ListView list = listView(main, "number asc", new QFilter("number", "!=", "E2"));
        DynamicObject task = export(params(list, "Filter", "exportModle", "Tpl", "tplpkid", tpl.getString("id")));
        assertEquals(Arrays.asList("工号", "E1", "E3"), column(task, 0, 0));
        assertEquals(Arrays.asList("公司", "C1", "C3"), column(task, 1, 0));
    }

    @Test
    public void failuresEndTheTaskAsFailedAndRecoveryRunsItAgain() throws Exception {
        ListView list = listView(entity(2), "number asc");
        // An unknown exportType is refused at submission, before any task exists.
        assertFalse(service.submitNewTask(params(list, "Other")).isSuccess());
        // A missing template id still yields a task, which then ends failed with "Template not
        // found" in errormsg.
        DynamicObject missing = export(params(list, "Filter", "exportModle", "Tpl", "tplpkid", "-5"));
        assertEquals("failed", missing.getString("schedulestatus"));
        assertTrue(missing.getString("errormsg").contains("Template not found"));
        Map<String, Object> unknownEntity = params(list, "Filter");
        unknownEntity.put("formId", "t_unknown");
        assertTrue(export(unknownEntity).getString("errormsg").contains("Entity not found"));

        FailingPlugin.fail = true;
        DynamicObject task = export(params(list, "Filter", "opPlugins", FailingPlugin.class.getName()));
        assertEquals("failed", task.getString("schedulestatus"));
        // The plug-in's exception message becomes errormsg unchanged.
        assertEquals("load failed", task.getString("errormsg"));
        // Turned off before recovery so the rerun gets past afterQueryData.
        FailingPlugin.fail = false;
        // Recovery returns a task id to wait on; a second recovery of the same task and recovery
        // of an unknown id are both refused.
        Result recovered = service.recoveryTask((Long) task.getPkValue());
        assertTrue(recovered.isSuccess());
        assertEquals(Arrays.asList("工号", "E1", "E2"), column(awaitTask(recovered.getData()), 0, 0));
        assertFalse(service.recoveryTask((Long) task.getPkValue()).isSuccess());
        assertFalse(service.recoveryTask(-1L).isSuccess());
    }

    @Test
    public void batchesFollowTheThreadCountAndTheEndMarkerClosesEachStage() throws Exception {
        // With 4 threads, 10 rows give a batch of 3 (10 / 4 rounded up); 10000 rows cap at
        // maxBatchSize, and 0 rows also give maxBatchSize.
        DataFlowSuggester suggester = new DataFlowSuggester(null, 4);
        suggester.initDataFlowSuggest(10);
        assertEquals(3, suggester.getSuggestBatchSize());
        suggester.initDataFlowSuggest(10000);
        assertEquals(DataFlowSuggester.maxBatchSize, suggester.getSuggestBatchSize());
        suggester.initDataFlowSuggest(0);
        assertEquals(DataFlowSuggester.maxBatchSize, suggester.getSuggestBatchSize());

        ExportQueue<BaseExportBillData> in = new ExportQueue<>("in", 10);
        ExportQueue<BaseExportBillData> out = new ExportQueue<>("out", 10);
        BaseExportBillData first = new BaseExportBillData("e", 0, null);
        BaseExportBillData second = new BaseExportBillData("e", 1, null);
        // Two data packages followed by the end marker, all within the capacity of 10.
        in.getQueue().addAll(Arrays.asList(first, second, new FinishedDataPackage()));
        // call() runs the stage on this thread; it must pass both packages on in order and then
        // forward the FinishedDataPackage so the next stage also ends.
        new ExportWorker("stage", new ExportStart(0L, new HashMap<>(), null), in, out, false, 1).call();
        assertEquals(Arrays.asList(first, second), new ArrayList<>(out.getQueue()).subList(0, 2));
        assertTrue(new ArrayList<>(out.getQueue()).get(2) instanceof FinishedDataPackage);
    }
}
