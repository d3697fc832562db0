/*
 * Stand-in for the sibling import/export module's operation categories: a template's import type
 * "delete", and the category "exptpl" of an export by export template.
 */
package kd.hr.hies.common.enu;

public class OprCategory {
    public static boolean isDelete(String importType) {
        return "delete".equalsIgnoreCase(importType);
    }

    public static boolean isExportByExptpl(String category) {
        return "exptpl".equalsIgnoreCase(category);
    }
}
