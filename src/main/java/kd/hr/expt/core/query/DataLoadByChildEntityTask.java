/*
 * Loads one batch of a MEMS template's child entity: the child rows of the given ids, with the
 * template's fields of that entity, onto the child entity's own sheet.
 */
package kd.hr.expt.core.query;

import java.util.List;

/**
 * 按MEMS子实体加载数据任务
 */
public class DataLoadByChildEntityTask extends DataLoadByTplTask {

    public DataLoadByChildEntityTask(String childEntityId, List<Object> pkIds, QueryDispatcher dispatcher) {
        super(childEntityId, pkIds, dispatcher);
    }
}
