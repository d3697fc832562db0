/*
 * Event arguments given to plugins before the export confirmation message is shown: entity name
 * text, tip text, page and form ids, the query entity id and a custom file name. Every field is a
 * plain mutable string that starts null, and the engine hands this same object to each plugin in
 * turn, so a value set by one plugin is what the next plugin reads.
 */
package kd.hr.expt.common.plugin;

import kd.sdk.annotation.SdkPublic;

/**
 * 显示用户提示信息之前事件参数
 */
@SdkPublic(scriptName = "显示用户提示信息之前事件参数")
public class BeforeShowConfirmMessageEventArgs extends ExportBaseEventArgs {

    /**
     * Fixed so serialized instances stay readable; changing it makes earlier serialized forms fail
     * to deserialize.
     */
    private static final long serialVersionUID = -2032566082387519975L;
    /**
     * 提示内容中实体名称
     */
    private String entityNameDesc;

    /**
     * 提示内容,可以扩展
     */
    private String tips;

    /**
     * 页面的唯一标识id
     */
    private String pageId;
    /**
     * 当前页面id
     */
    private String formId;
    /**
     * 前端页面传过来的queryEntityId
     */
    private String queryEntityId;

    /**
     * 列表定制的文件名称
     */
    private String customFileName;

    /**
     * extParams goes unchanged to ExportBaseEventArgs; this class adds no other setup.
     */
    public BeforeShowConfirmMessageEventArgs(String extParams) {
        super(extParams);
    }

    public String getEntityNameDesc() {
        return entityNameDesc;
    }

    public void setEntityNameDesc(String entityNameDesc) {
        this.entityNameDesc = entityNameDesc;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getQueryEntityId() {
        return queryEntityId;
    }

    public void setQueryEntityId(String queryEntityId) {
        this.queryEntityId = queryEntityId;
    }

    public String getCustomFileName() {
        return customFileName;
    }

    public void setCustomFileName(String customFileName) {
        this.customFileName = customFileName;
    }
}
