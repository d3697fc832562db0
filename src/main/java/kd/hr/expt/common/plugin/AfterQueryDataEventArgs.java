/*
 * Arguments of the event fired after a load task has read one batch of rows, before they go to
 * the writer: a plug-in may change the rows.
 */
package kd.hr.expt.common.plugin;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hies.common.dto.AbstractEventArgs;

/**
 * 查询数据后事件参数
 */
public class AfterQueryDataEventArgs extends AbstractEventArgs {

    private static final long serialVersionUID = 2717640513573398718L;

    private final String entityId;
    private final DynamicObjectCollection data;

    public AfterQueryDataEventArgs(String entityId, DynamicObjectCollection data) {
        this.entityId = entityId;
        this.data = data;
    }

    public String getEntityId() {
        return entityId;
    }

    public DynamicObjectCollection getData() {
        return data;
    }
}
