/*
 * Stand-in for the sibling import/export module's settings: the worker thread count is the
 * setting "hies.export.workerMaxThread", 4 when unset.
 */
package kd.hr.hies.common.constant;

import kd.bos.util.ConfigurationUtil;

public class MCConfigConstant {
    public static int getWorkerMaxThread() {
        return Integer.parseInt(ConfigurationUtil.getString("hies.export.workerMaxThread", "4"));
    }
}
