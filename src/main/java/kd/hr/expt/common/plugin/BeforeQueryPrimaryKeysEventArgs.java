/*
 * Arguments of the event fired before the export reads the ids of its rows: a plug-in may change
 * the filters and the sort that the query uses.
 */
package kd.hr.expt.common.plugin;

import kd.bos.orm.query.QFilter;
import kd.hr.expt.common.dto.ExportContext;
import kd.hr.hies.common.dto.AbstractEventArgs;

/**
 * 查询主键之前事件参数
 */
public class BeforeQueryPrimaryKeysEventArgs extends AbstractEventArgs {

    private static final long serialVersionUID = -1857462731005824736L;

    private final transient ExportContext exportContext;
    private String orderby;
    private transient QFilter[] qFilters;

    public BeforeQueryPrimaryKeysEventArgs(ExportContext exportContext) {
        this.exportContext = exportContext;
    }

    public ExportContext getExportContext() {
        return exportContext;
    }

    public String getOrderby() {
        return orderby;
    }

    public void setOrderby(String orderby) {
        this.orderby = orderby;
    }

    public QFilter[] getqFilters() {
        return qFilters;
    }

    public void setqFilters(QFilter[] qFilters) {
        this.qFilters = qFilters;
    }
}
