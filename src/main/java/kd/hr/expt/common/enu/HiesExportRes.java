/*
 * Resource ids of the module's texts, one constant per text; resId() is the id that ResManager
 * looks the text up by.
 */
package kd.hr.expt.common.enu;

public enum HiesExportRes {
    ExportUtil_1, ExportUtil_2,
    ExportProgressHelper_1, ExportProgressHelper_2, ExportProgressHelper_3, ExportProgressHelper_4, ExportProgressHelper_5,
    ExportProgressHelper_6, ExportProgressHelper_7, ExportProgressHelper_8, ExportProgressHelper_9,
    ExptTplSelectPlugin_5,
    HRExportPlugin_1, HRExportPlugin_2;

    public String resId() {
        return name();
    }
}
