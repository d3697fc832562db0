/*
 * Carries the export context to the afterInitContext event; the engine builds the plug-in's own
 * AfterInitContextArgs from it.
 */
package kd.hr.expt.common.plugin;

import kd.hr.expt.common.dto.ExportContext;
import kd.hr.hies.common.dto.AbstractEventArgs;

public class AfterInitContextDto extends AbstractEventArgs {

    private static final long serialVersionUID = 5307266046213399236L;

    private final transient ExportContext exportContext;

    public AfterInitContextDto(ExportContext exportContext) {
        this.exportContext = exportContext;
    }

    public ExportContext getExportContext() {
        return exportContext;
    }
}
