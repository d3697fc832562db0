/*
 * Loads one batch of a template export whose template reads through a query entity: the rows of
 * the given ids from that query entity, with the template's fields.
 */
package kd.hr.expt.core.query;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * 按查询配置(通用导出)加载数据任务
 */
public class DataLoadByQueryCfgTask extends DataLoadByTplTask {

    public DataLoadByQueryCfgTask(List<Object> pkIds, QueryDispatcher dispatcher) {
        super(pkIds, dispatcher);
    }

    @Override
    protected DynamicObjectCollection loadRows() {
        List<String> fields = new ArrayList<>(selectFields());
        DataSet dataSet = exportContext.getTplQueryEntityType().getQueryDataSet(String.join(",", fields),
            new QFilter[] {new QFilter("id", "in", pkIds)}, null);
        DynamicObjectCollection rows = new DynamicObjectCollection();
        try {
            for (Row row : dataSet) {
                DynamicObject data = new DynamicObject();
                fields.forEach(field -> data.set(field, row.get(field)));
                rows.add(data);
            }
        } finally {
            dataSet.close();
        }
        return sortByPkIds(rows);
    }
}
