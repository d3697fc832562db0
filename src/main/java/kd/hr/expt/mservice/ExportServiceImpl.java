/*
 * Handles export service calls: new and recovered export tasks go straight to the
 * ExportTaskDispatcher singleton, and two hooks run user plugins before the confirmation message
 * and before the template selection list. Each hook builds the plugin list, fires a named event on
 * an args object, and returns what the plugins left there. Failures are logged and returned as a
 * Result with code "999", except in recoveryTask.
 */
package kd.hr.expt.mservice;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.expt.common.plugin.BeforeShowConfirmMessageEventArgs;
import kd.hr.expt.common.plugin.BeforeShowTemplateSelectListEventArgs;
import kd.hr.expt.common.plugin.HRExportPlugin;
import kd.hr.expt.common.plugin.UserExportPluginEngine;
import kd.hr.expt.common.util.UserExportPluginUtil;
import kd.hr.expt.core.init.ExportTaskDispatcher;
import kd.hr.expt.mservice.api.IExportService;
import kd.hr.hbp.common.util.ReflectUtil;
import kd.hr.hies.common.dto.Result;

public class ExportServiceImpl implements IExportService {
    private static Log log = LogFactory.getLog(ExportServiceImpl.class);

    @Override
    public Result submitNewTask(Map<String, Object> params) {
        // Created first so the catch block has an object to mark as failed when the dispatcher
        // throws before returning its own Result.
        Result result = new Result();

        try {
            result = ExportTaskDispatcher.getInstance().receivedNewTask(params);

        } catch (Throwable e) {
            // Catching Throwable turns even errors from task dispatch into a failed Result
            // carrying the throwable's message, which can be null.
            log.error(e);
            result.setSuccess(false);
            result.setMsg(e.getMessage());
            result.setCode("999");
        }

        return result;
    }

    @Override
    public Result recoveryTask(Long taskPkid) {
        // Nothing is caught here, so a dispatcher exception reaches the caller instead of a failed
        // Result.
        return ExportTaskDispatcher.getInstance().recoveryTask(taskPkid);
    }

    @Override
    public Result runConfirmPlugin(Map<String, Object> mapParam) {

        Result result = new Result();
        result.setSuccess(true);
        try {
            String pageId = (String) mapParam.get("pageId");
            String opPlugins = (String) mapParam.get("opPlugins");
            String listPlugins = (String) mapParam.get("listPlugins");
            // Stays empty when listPlugins is null or blank, so only operation plugins are used;
            // "a,b" would give two list plugin names.
            String[] splitPl = new String[0];
            String entityId = (String) mapParam.get("entityId");
            if (StringUtils.isNotBlank(listPlugins)) {
                splitPl = StringUtils.split(listPlugins, ",");
            }
            // Both hooks gather plugins the same way: operation plugins, list plugins resolved
            // from their names, and the entity id as a one-item list.
            List<HRExportPlugin> hrExportPlugins = UserExportPluginUtil.getHRExportPlugin(opPlugins, null, UserExportPluginUtil.getListPlugin(Arrays.asList(splitPl)), null, null, Collections.singletonList(entityId));
            BeforeShowConfirmMessageEventArgs args = new BeforeShowConfirmMessageEventArgs(null);
            args.setEntityNameDesc((String) mapParam.get("displayName"));
            args.setTips((String) mapParam.get("content"));
            args.setPageId(pageId);
            // Plugins may rewrite the tips and display name and fill the other fields, so the map
            // below reads the args only after every plugin has run.
            UserExportPluginEngine.fireUserPluginEvent(hrExportPlugins, "beforeShowConfirmMessage", args);
            Map<String, String> data = Maps.newHashMapWithExpectedSize(2);
            data.put("content", args.getTips());
            data.put("displayName", args.getEntityNameDesc());  //返回显示名称。
            data.put("extParam", args.getExtParams());
            data.put("formId", args.getFormId());   //页面列表标识
            data.put("queryEntityId", args.getQueryEntityId());  //查询实体标识
            data.put("customFileName", args.getCustomFileName());  //自定义文件名
            result.setData(data);
        } catch (Exception e){
            // Only Exception is caught, so an Error thrown by a plugin propagates here, unlike in
            // the template hook.
            log.error(e);
            result.setSuccess(false);
            result.setCode("999");
            result.setMsg(e.getMessage());
        }
        return result;
    }

    @Override
    public Result beforeShowTemplateSelectListEvent(Map<String, Object> params) {
        Result result = new Result();
        result.setSuccess(true);
        try {
            String extParam = (String) params.get("extParam");
            BeforeShowTemplateSelectListEventArgs args = new BeforeShowTemplateSelectListEventArgs(extParam);

            String opPlugins = (String) params.get("opPlugins");
            String listPlugins = (String) params.get("listPlugins");
            String[] splitPl = new String[0];
            String entityId = (String) params.get("entityId");
            if (StringUtils.isNotBlank(listPlugins)) {
                splitPl = StringUtils.split(listPlugins, ",");
            }
            List<HRExportPlugin> hrExportPlugins = UserExportPluginUtil.getHRExportPlugin(opPlugins, null, UserExportPluginUtil.getListPlugin(Arrays.asList(splitPl)), null, null, Collections.singletonList(entityId));
            UserExportPluginEngine.fireUserPluginEvent(hrExportPlugins, "beforeShowTemplateSelectList", args);
            List<String> qfilterstr = new LinkedList<>();
            List<QFilter> qFilterList = args.getqFilterList();
            // When no plugin set filters the list is null, so setqFilterListStr is never called.
            if (qFilterList != null) {
                args.getqFilterList().forEach(item -> qfilterstr.add(item.toSerializedString()));
                // The setter is reached by reflection and receives the serialized filters in the
                // same order as the QFilter list.
                ReflectUtil.invoke(args, "setqFilterListStr", new Object[]{qfilterstr});
                args.getqFilterList().clear(); //QFilter 无法序列化，以字符串形式传出后清空
            }
            result.setData(args);
        } catch (Throwable e) {
            log.error(e);
            result.setSuccess(false);
            result.setCode("999");
            result.setMsg(e.getMessage());
        }
        return result;
    }
}
