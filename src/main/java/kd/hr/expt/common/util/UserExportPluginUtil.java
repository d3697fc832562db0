/*
 * Loads the export's user plug-ins from class names. A name whose class does not load or build is
 * logged and skipped, so one bad plug-in does not stop the others.
 */
package kd.hr.expt.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.expt.common.plugin.HRExportPlugin;

/**
 * 导出自定义插件加载工具
 */
public class UserExportPluginUtil {

    private static Log log = LogFactory.getLog(UserExportPluginUtil.class);

    /**
     * 加载列表插件
     *
     * @param pluginClassNames 列表插件类名
     * @return 加载成功的插件实例, 按类名顺序
     */
    public static List<Object> getListPlugin(List<String> pluginClassNames) {
        List<Object> plugins = new ArrayList<>();
        pluginClassNames.forEach(name -> load(name, null, plugins));
        return plugins;
    }

    /**
     * Keeps, in this order, each plug-in that implements HRExportPlugin: those named in opPlugins,
     * opPluginInstances, listPluginInstances, those named in listPlugins, then otherPluginInstances.
     * Names are comma-separated; any argument may be null.
     *
     * @param entityIds 插件所属实体, 用于日志
     */
    public static List<HRExportPlugin> getHRExportPlugin(String opPlugins, List<Object> opPluginInstances,
        List<Object> listPluginInstances, String listPlugins, List<Object> otherPluginInstances, List<String> entityIds) {
        List<Object> plugins = new ArrayList<>();
        loadAll(opPlugins, entityIds, plugins);
        addAll(plugins, opPluginInstances);
        addAll(plugins, listPluginInstances);
        loadAll(listPlugins, entityIds, plugins);
        addAll(plugins, otherPluginInstances);
        return plugins.stream().filter(HRExportPlugin.class::isInstance).map(HRExportPlugin.class::cast).collect(Collectors.toList());
    }

    private static void addAll(List<Object> plugins, List<Object> instances) {
        if (instances != null) {
            plugins.addAll(instances);
        }
    }

    private static void loadAll(String classNames, List<String> entityIds, List<Object> plugins) {
        for (String name : StringUtils.split(StringUtils.defaultString(classNames), ",")) {
            load(name, entityIds, plugins);
        }
    }

    private static void load(String className, List<String> entityIds, List<Object> plugins) {
        if (StringUtils.isBlank(className)) {
            return;
        }
        try {
            plugins.add(Class.forName(className.trim()).getDeclaredConstructor().newInstance());
        } catch (Throwable e) {
            log.warn("UserExportPluginUtil: plug-in {} of {} not loaded: {}", className, entityIds, e);
        }
    }
}
