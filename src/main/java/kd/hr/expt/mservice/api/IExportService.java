/*
 * Declares the export service contract: two calls that create or resume an export task, and two
 * plugin hooks that prepare values for the confirmation message and the template selection page,
 * each reporting success, code, message and data through a Result.
 */
package kd.hr.expt.mservice.api;

import java.util.Map;

import kd.hr.hies.common.dto.Result;

public interface IExportService {
    /**
     * 创建新的数据处理任务
     *
     * @param params - 异步导出参数
     * @return 提交结果
     */
    Result submitNewTask(Map<String, Object> params);


    /**
     * 恢复任务
     *
     * @param taskPkid - 原任务ID
     * @return Result
     */
    Result recoveryTask(Long taskPkid);

    /**
     * 执行二次确认插件，生成相应的参数
     * @param mapParam - pageId、opPlugins、listPlugins、entityId、displayName、content
     * @return Result; data :content、displayName、extParam、formId、queryEntityId、customFileName
     */
    Result runConfirmPlugin(Map<String, Object> mapParam);

    /**
     * 执行打开模板选择界面，生成相应参数
     * @param params - extParam、opPlugins、listPlugins、entityId
     * @return Result
     */
    Result beforeShowTemplateSelectListEvent(Map<String, Object> params);
}
