/*
 * Arguments of the event fired before the writer writes one batch of rows to its sheet: a
 * plug-in may change the rows.
 */
package kd.hr.expt.common.plugin;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hies.common.dto.AbstractEventArgs;

/**
 * 写入数据前事件参数
 */
public class BeforeWriteDataEventArgs extends AbstractEventArgs {

    private static final long serialVersionUID = 6921748839406532174L;

    private final String entityId;
    private final DynamicObjectCollection data;

    public BeforeWriteDataEventArgs(String entityId, DynamicObjectCollection data) {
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
