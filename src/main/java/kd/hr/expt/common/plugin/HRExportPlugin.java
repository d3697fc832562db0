package kd.hr.expt.common.plugin;

import kd.sdk.annotation.SdkPlugin;

/**
 * 导出自定义插件接口
 */
@SdkPlugin(name = "HR导出插件接口")
public  interface HRExportPlugin {

    /**
     * 加载自定义插件事件
     *
     * @param args
     */
    default void afterLoadUserPlugin(AfterLoadUserPluginEventArgs args){

    }

    /**
     * 显示用户提示信息之前事件
     *
     * @param args
     */
    default void beforeShowConfirmMessage(BeforeShowConfirmMessageEventArgs args){

    }

    /**
     * 显示下载模板选择页面之前事件
     * @param args
     */
    default void beforeShowTemplateSelectList(BeforeShowTemplateSelectListEventArgs args){

    }

    /**
     * 插件上下文初始化完成
     *
     * @param args
     */
    default void afterInitContext(AfterInitContextArgs args){

    }

    /**
     * 查询主键之前事件
     *
     * @param args
     */
    default void beforeQueryPrimaryKeys(BeforeQueryPrimaryKeysEventArgs args){

    }

    /**
     * 查询数据后事件
     *
     * @param args
     */
    default void afterQueryData(AfterQueryDataEventArgs args){

    }

    /**
     * 创建表头列前事件
     *
     * @param args
     */
    default void beforeCreateHeaderColumn(BeforeCreateHeaderColumnEventArgs args){

    }



    /**
     * 引用字段数据处理事件前
     * @param args 引用
     */
    default void beforeQueryRefBd(BeforeQueryRefBdEventArgs args){

    }


    /**
     * 引用字段数据处理事件后
     *
     * @param args 引用
     */

    default void afterQueryRefBd(AfterQueryRefBdEventArgs args){

    }

    /**
     * 写入数据前事件
     * @param args
     */
    default void beforeWriteData(BeforeWriteDataEventArgs args){

    }
}
