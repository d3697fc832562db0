/*
 * Base of the export's plug-in event arguments that come from a page: the extra params that the
 * page passed along.
 */
package kd.hr.expt.common.plugin;

import kd.hr.hies.common.dto.AbstractEventArgs;

/**
 * 导出插件事件参数基类
 */
public class ExportBaseEventArgs extends AbstractEventArgs {

    private static final long serialVersionUID = 3394752683101573367L;

    /**
     * 页面传入的扩展参数
     */
    private String extParams;

    public ExportBaseEventArgs(String extParams) {
        this.extParams = extParams;
    }

    public String getExtParams() {
        return extParams;
    }

    public void setExtParams(String extParams) {
        this.extParams = extParams;
    }
}
