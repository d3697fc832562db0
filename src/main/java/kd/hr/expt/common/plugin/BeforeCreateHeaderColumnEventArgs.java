/*
 * Arguments of the event fired before the writer creates a sheet's header row: the columns as
 * field key and caption, in order, which a plug-in may change.
 */
package kd.hr.expt.common.plugin;

import java.util.List;

import kd.bos.entity.datamodel.KeyValue;
import kd.hr.hies.common.dto.AbstractEventArgs;

/**
 * 创建表头列前事件参数
 */
public class BeforeCreateHeaderColumnEventArgs extends AbstractEventArgs {

    private static final long serialVersionUID = -3958419206384746412L;

    private final String entityId;
    private final transient List<KeyValue> columns;

    public BeforeCreateHeaderColumnEventArgs(String entityId, List<KeyValue> columns) {
        this.entityId = entityId;
        this.columns = columns;
    }

    public String getEntityId() {
        return entityId;
    }

    public List<KeyValue> getColumns() {
        return columns;
    }
}
