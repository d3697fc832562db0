/*
 * Stand-in for the sibling import module's base of plug-in event arguments: the extra params
 * passed from the page.
 */
package kd.hr.impt.common.plugin;

import kd.hr.hies.common.dto.AbstractEventArgs;

public class ImportBaseEventArgs extends AbstractEventArgs {
    private static final long serialVersionUID = 1L;
    private final String extParams;

    public ImportBaseEventArgs(String extParams) {
        this.extParams = extParams;
    }

    public String getExtParams() {
        return extParams;
    }
}
