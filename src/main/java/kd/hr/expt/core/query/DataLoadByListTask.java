/*
 * Loads one batch of a list export through a BillList: a page of the list as it is filtered and
 * sorted, or, when the export follows a selection (Select, or a filter turned into a selection),
 * that slice of the selected rows in list order. Besides the permits, it gives its BillList back
 * to the dispatcher's queue when each thread has its own.
 */
package kd.hr.expt.core.query;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 按列表加载数据任务
 */
public class DataLoadByListTask extends DataLoadByTplTask {

    private final int startIndex;
    private final int batchSize;
    private final BillList billList;

    public DataLoadByListTask(int startIndex, int batchSize, QueryDispatcher dispatcher, BillList billList) {
        super(null, dispatcher);
        this.startIndex = startIndex;
        this.batchSize = batchSize;
        this.billList = billList;
    }

    @Override
    protected DynamicObjectCollection loadRows() {
        if (!"Select".equalsIgnoreCase(exportContext.getExportType()) && Boolean.TRUE != exportContext.getExtOption().get("isFilterToSelectByList")) {
            return billList.queryBatchData(startIndex, batchSize).getCollection();
        }
        ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) exportContext.getByListParam().get("selectedRows");
        List<Object> ids = selectedRows.subList(startIndex, Math.min(startIndex + batchSize, selectedRows.size())).stream()
            .map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
        StringBuilder fields = new StringBuilder("id");
        billList.getListFields().forEach(field -> fields.append(',').append(field.getFieldName()));
        return QueryServiceHelper.query(DataLoadByListTask.class.getSimpleName(), billList.getEntityId(), fields.toString(),
            new QFilter[] {new QFilter("id", "in", ids)}, billList.generalFilterParameter().getOrderBy(), -1);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void release() {
        if (!exportContext.isSerialModel()) {
            ((LinkedBlockingQueue<BillList>) dispatcher.getExtObject()).add(billList);
        }
        super.release();
    }
}
