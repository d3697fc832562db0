/*
 * Loads one batch of a template export: the rows of the given ids from the template's entity,
 * with the template's fields, in the order of the ids. It fires afterQueryData and puts the batch
 * on the data queue. For a MEMS template's main entity it also gathers, per child entity, the
 * relation values of its rows. Whatever happens, it gives back what the dispatcher took for it:
 * its thread permit, and in serial mode the serial permit. The other load tasks extend it and
 * change only how the rows are read.
 */
package kd.hr.expt.core.query;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.expt.common.dto.BaseExportBillData;
import kd.hr.expt.common.dto.ExportContext;
import kd.hr.expt.common.dto.MEMSQueryRecord;
import kd.hr.expt.common.plugin.AfterQueryDataEventArgs;
import kd.hr.expt.common.plugin.ExportEventConstant;
import kd.hr.expt.common.plugin.UserExportPluginEngine;
import kd.hr.expt.core.init.ExportStart;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hies.common.util.MethodUtil;

/**
 * 按模板加载数据任务
 */
public class DataLoadByTplTask implements Callable<Object> {

    private static Log log = LogFactory.getLog(DataLoadByTplTask.class);

    protected final QueryDispatcher dispatcher;
    protected final ExportStart exportStart;
    protected final ExportContext exportContext;
    protected final String entityId;
    protected final List<Object> pkIds;
    private final int seq;

    public DataLoadByTplTask(List<Object> pkIds, QueryDispatcher dispatcher) {
        this(dispatcher.getExportStart().getExportContext().getMainFormId(), pkIds, dispatcher);
    }

    /**
     * Built on the dispatcher's thread in dispatch order, which fixes the batch's place among the
     * entity's batches.
     */
    protected DataLoadByTplTask(String entityId, List<Object> pkIds, QueryDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        this.exportStart = dispatcher.getExportStart();
        this.exportContext = exportStart.getExportContext();
        this.entityId = entityId;
        this.pkIds = pkIds == null ? null : new ArrayList<>(pkIds);
        this.seq = exportContext.nextBatchSeq(entityId);
    }

    @Override
    public Object call() {
        dispatcher.getChildThreadMonitor().incrementAndGet();
        try {
            MethodUtil.syncRequestTraceId(exportContext.getRc());
            DynamicObjectCollection rows = loadRows();
            UserExportPluginEngine.fireUserPluginEvent(exportStart, ExportEventConstant.AFTER_QUERY_DATA, new AfterQueryDataEventArgs(entityId, rows));
            dispatcher.putToOutQueue(new BaseExportBillData(entityId, seq, rows), 100);
        } catch (Throwable e) {
            log.error(e);
            exportStart.writeErrorLog(e);
        } finally {
            dispatcher.getChildThreadMonitor().decrementAndGet();
            release();
        }
        return null;
    }

    protected DynamicObjectCollection loadRows() {
        MEMSQueryRecord memsQueryRecord = dispatcher.getExtObject() instanceof MEMSQueryRecord
            && !((MEMSQueryRecord) dispatcher.getExtObject()).isMainEntityHasFinished() ? (MEMSQueryRecord) dispatcher.getExtObject() : null;
        Set<String> fields = selectFields();
        if (memsQueryRecord != null) {
            memsQueryRecord.getFieldMap().values().forEach(relation -> fields.add(relation.split(",")[1]));
        }
        DynamicObjectCollection rows = sortByPkIds(new HRBaseServiceHelper(entityId)
            .queryOriginalCollection(String.join(",", fields), new QFilter[] {new QFilter("id", "in", pkIds)}, null));
        if (memsQueryRecord != null) {
            Map<String, Set<Object>> childRelateValus = memsQueryRecord.getChildRelateValus();
            synchronized (childRelateValus) {
                memsQueryRecord.getFieldMap().forEach((childId, relation) -> {
                    Set<Object> values = childRelateValus.computeIfAbsent(childId, key -> ConcurrentHashMap.newKeySet());
                    String rightProp = relation.split(",")[1];
                    rows.stream().map(row -> row.get(rightProp)).filter(value -> value != null).forEach(values::add);
                });
            }
        }
        return rows;
    }

    /**
     * "id" and the template's fields of this entity.
     */
    protected Set<String> selectFields() {
        Set<String> fields = new LinkedHashSet<>();
        fields.add("id");
        exportContext.getTplFields(entityId).forEach(field -> fields.add(field.getString("field")));
        return fields;
    }

    protected DynamicObjectCollection sortByPkIds(DynamicObjectCollection rows) {
        Map<String, Integer> positions = new HashMap<>(pkIds.size());
        pkIds.forEach(id -> positions.putIfAbsent(String.valueOf(id), positions.size()));
        rows.sort(Comparator.comparing((DynamicObject row) -> positions.getOrDefault(String.valueOf(row.getPkValue()), Integer.MAX_VALUE)));
        return rows;
    }

    /**
     * Gives back the thread permit and, in serial mode, the serial permit.
     */
    protected void release() {
        dispatcher.getChildThreadSemaphore().release();
        if (exportContext.isSerialModel()) {
            dispatcher.getSerialModelSemaphore().release();
        }
    }
}
