/*
 * What a plug-in may change once the export context is built: the file name, the serial mode,
 * the query thread count and the extOption values. UserExportPluginEngine fills it from the
 * context before each plug-in and writes it back after.
 */
package kd.hr.expt.common.plugin;

import kd.hr.expt.common.dto.ExportContext;

/**
 * 插件上下文初始化完成事件参数
 */
public class AfterInitContextArgs {

    /**
     * Fixed at construction; the other fields are what a plug-in may set.
     */
    private final ExportContext exportContext;
    /**
     * Primitive, so it is false until set.
     */
    private boolean serialModel;
    private String fileName;
    /**
     * The boxed options stay null unless set, so a null shows that the plug-in chose nothing for
     * them.
     */
    private Integer queyStandExpense;
    private Boolean filterToSelectByList;
    private Boolean allowUseTempTableBySelect;
    private Integer splitExcelMaxRowCount;
    private Integer cusQueryMaxThread;

    /**
     * Only stores the context; the options start as false or null.
     */
    public AfterInitContextArgs(ExportContext exportContext) {
        this.exportContext = exportContext;
    }

    /**
     * 只读的导出上下文
     */
    public ExportContext getExportContext() {
        // Returns the very object that was given to the constructor.
        return exportContext;
    }

    public boolean isSerialModel() {
        return serialModel;
    }

    public void setSerialModel(boolean serialModel) {
        this.serialModel = serialModel;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Once written back, the writer saves the file under this name plus .xlsx, so report becomes
     * report.xlsx.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Integer getQueyStandExpense() {
        return queyStandExpense;
    }

    public void setQueyStandExpense(Integer queyStandExpense) {
        this.queyStandExpense = queyStandExpense;
    }

    public Boolean getFilterToSelectByList() {
        return filterToSelectByList;
    }

    public void setFilterToSelectByList(Boolean filterToSelectByList) {
        this.filterToSelectByList = filterToSelectByList;
    }

    public Boolean getAllowUseTempTableBySelect() {
        return allowUseTempTableBySelect;
    }

    public void setAllowUseTempTableBySelect(Boolean allowUseTempTableBySelect) {
        this.allowUseTempTableBySelect = allowUseTempTableBySelect;
    }

    public Integer getSplitExcelMaxRowCount() {
        return splitExcelMaxRowCount;
    }

    public void setSplitExcelMaxRowCount(Integer splitExcelMaxRowCount) {
        this.splitExcelMaxRowCount = splitExcelMaxRowCount;
    }

    public Integer getCusQueryMaxThread() {
        return cusQueryMaxThread;
    }

    public void setCusQueryMaxThread(Integer cusQueryMaxThread) {
        this.cusQueryMaxThread = cusQueryMaxThread;
    }
}
