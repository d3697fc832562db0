/*
 * Arguments of the event fired once the export's user plug-ins are loaded, before the context is
 * handed to them for changes.
 */
package kd.hr.expt.common.plugin;

import kd.hr.expt.common.dto.ExportContext;
import kd.hr.hies.common.dto.AbstractEventArgs;

/**
 * 加载自定义插件事件参数
 */
public class AfterLoadUserPluginEventArgs extends AbstractEventArgs {

    private static final long serialVersionUID = -6151942425113372371L;

    private final transient ExportContext exportContext;

    public AfterLoadUserPluginEventArgs(ExportContext exportContext) {
        this.exportContext = exportContext;
    }

    public ExportContext getExportContext() {
        return exportContext;
    }
}
