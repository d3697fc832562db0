/*
 * Event names used as keys in UserExportPluginEngine's dispatch map; a name passed to
 * fireUserPluginEvent must match a key there exactly, including case, or the map lookup returns
 * null.
 */
package kd.hr.expt.common.plugin;

public interface ExportEventConstant {
    /**
     * 加载自定义插件事件
     */
    String AFTER_LOAD_USER_PLUGIN = "afterLoadUserPlugin";

    /**
     * 显示用户提示信息之前事件
     */
    String BEFORE_SHOW_CONFIRM_MESSAGE = "beforeShowConfirmMessage";

    /**
     * 下载模板选择页面
     */
    String BEFORE_SHOW_TEMPLATE_SELECT_LIST = "beforeShowTemplateSelectList";
    /**
     * 上下文初始化完成
     */
    String AFTER_INIT_CONTEXT= "afterInitContext";
    /**
     * 查询主键之前事件
     */
    String BEFORE_QUERY_PRIMARY_KEYS = "beforeQueryPrimaryKeys";
    /**
     * 查询数据后事件
     */
    String AFTER_QUERY_DATA = "afterQueryData";
    /**
     * 创建表头列前事件
     */
    String BEFORE_CREATE_HEADER_COLUMN = "beforeCreateHeaderColumn";

    /**
     * 写入数据前事件
     */
    String BEFORE_WRITE_DATA = "beforeWriteData";
}
