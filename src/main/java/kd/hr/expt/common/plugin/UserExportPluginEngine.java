/*
 * Sends a named export event to every loaded HRExportPlugin. A static map from event name to a
 * handler casts the generic args to the event's own type and calls the matching default method on
 * each plugin in list order. One entry point takes the plugin list from ExportStart's context,
 * counts failures and records slow calls on its monitor; the other takes a list directly and only
 * logs slow calls. The afterInitContext handler copies settings from the ExportContext into fresh
 * args for each plugin and writes them back after each call.
 */
package kd.hr.expt.common.plugin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.expt.common.dto.ExportContext;
import kd.hr.expt.core.init.ExportStart;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hies.common.dto.AbstractEventArgs;

/**
 * 导出自定义插件引擎
 */
public class UserExportPluginEngine {

	private static Log log = LogFactory.getLog(UserExportPluginEngine.class);

	/**
	 * Filled once when the class loads through an anonymous HashMap subclass, and only read
	 * afterwards.
	 */
	@ExcludeFromJacocoGeneratedReport
	private static Map<String, BiConsumer<List<HRExportPlugin>, AbstractEventArgs>> actionMappings = new HashMap<String, BiConsumer<List<HRExportPlugin>, AbstractEventArgs>>() {
		private static final long serialVersionUID = 7205964639915037565L;

		{
			// Each handler casts params to its own event type, so args of the wrong type for an
			// event name throw ClassCastException.
			put(ExportEventConstant.AFTER_LOAD_USER_PLUGIN, (plugins, params) -> {
				plugins.forEach(userExportPlugin -> userExportPlugin.afterLoadUserPlugin((AfterLoadUserPluginEventArgs) params));
			});
			
			put(ExportEventConstant.BEFORE_SHOW_CONFIRM_MESSAGE, (plugins, params) -> {
				plugins.forEach(userExportPlugin -> userExportPlugin.beforeShowConfirmMessage((BeforeShowConfirmMessageEventArgs) params));
			});
			
			put(ExportEventConstant.BEFORE_SHOW_TEMPLATE_SELECT_LIST, (plugins, params) -> {
				plugins.forEach(userExportPlugin -> userExportPlugin.beforeShowTemplateSelectList((BeforeShowTemplateSelectListEventArgs) params));
			});

			put(ExportEventConstant.BEFORE_QUERY_PRIMARY_KEYS, (plugins, params) -> {
				plugins.forEach(userExportPlugin -> userExportPlugin.beforeQueryPrimaryKeys((BeforeQueryPrimaryKeysEventArgs) params));
			});
			put(ExportEventConstant.AFTER_QUERY_DATA, (plugins, params) -> {
				plugins.forEach(userExportPlugin -> userExportPlugin.afterQueryData((AfterQueryDataEventArgs) params));
			});

			put(ExportEventConstant.BEFORE_CREATE_HEADER_COLUMN, (plugins, params) -> {
				plugins.forEach(userExportPlugin -> userExportPlugin.beforeCreateHeaderColumn((BeforeCreateHeaderColumnEventArgs) params));
			});

			put("beforeQueryRefBd", (plugins, params) -> {
				// The cast through Object compiles whatever the type relation between
				// AbstractEventArgs and the target type; a mismatch still fails at run time.
				plugins.forEach(userExportPlugin -> userExportPlugin.beforeQueryRefBd((BeforeQueryRefBdEventArgs) (Object) params));
			});
			// Keys match exactly, so callers must pass this name with a capital A.
			put("AfterQueryRefBd", (plugins, params) -> {
				plugins.forEach(userExportPlugin -> userExportPlugin.afterQueryRefBd((AfterQueryRefBdEventArgs) (Object) params));
			});
			put(ExportEventConstant.BEFORE_WRITE_DATA, (plugins, params) -> {
				plugins.forEach(userExportPlugin -> userExportPlugin.beforeWriteData((BeforeWriteDataEventArgs) params));
			});
			//插件上下文初始化完成
			put(ExportEventConstant.AFTER_INIT_CONTEXT, (plugins, params) -> {
				for (HRExportPlugin userExportPlugin : plugins){
					// For this event params must be an AfterInitContextDto; the
					// AfterInitContextArgs the plugin sees is built here from its ExportContext.
					AfterInitContextDto dto = (AfterInitContextDto) params;
					ExportContext exportContext = dto.getExportContext();

					final AfterInitContextArgs args = new AfterInitContextArgs(exportContext);
					args.setSerialModel(exportContext.isSerialModel());
					args.setFileName(exportContext.getFileName());
					// Values from extOption are cast directly: a missing key yields null, and a
					// value of another type throws ClassCastException.
					args.setQueyStandExpense((Integer) exportContext.getExtOption().get("queryStandexpense"));
					args.setFilterToSelectByList((Boolean) exportContext.getExtOption().get("isFilterToSelectByList"));
					args.setAllowUseTempTableBySelect((Boolean) exportContext.getExtOption().get("allowUseTempTableBySelect"));
					args.setSplitExcelMaxRowCount((Integer) exportContext.getExtOption().get("splitExcelMaxRowCount"));
					args.setCusQueryMaxThread(exportContext.getCusQueryMaxThread());

					userExportPlugin.afterInitContext(args);
					// Write-back happens after each plugin, so the next loop pass builds its args
					// from updated values; if plugin A sets the file name to "x", plugin B starts
					// with "x".
					exportContext.setSerialModel(args.isSerialModel());
					exportContext.setFileName(args.getFileName());
					exportContext.getExtOption().put("queryStandexpense",args.getQueyStandExpense());
					exportContext.getExtOption().put("isFilterToSelectByList",args.getFilterToSelectByList());
					exportContext.getExtOption().put("allowUseTempTableBySelect",args.getAllowUseTempTableBySelect());
					exportContext.getExtOption().put("splitExcelMaxRowCount",args.getSplitExcelMaxRowCount());
					exportContext.setCusQueryMaxThread(args.getCusQueryMaxThread());
				}
			});
		}
	};
	

	
	/**
	 * 触发插件事件
	 * 
	 * @param exportStart
	 * @param eventMethod
	 * @param params
	 */
	@ExcludeFromJacocoGeneratedReport
    public static void fireUserPluginEvent(ExportStart exportStart, String eventMethod, AbstractEventArgs params) {
    	List<HRExportPlugin> userPluginInstances = exportStart.getExportContext().getUserPluginInstances();
        // Returns before the map lookup, so with no plugins even an unknown event name does
        // nothing.
        if (CollectionUtils.isEmpty(userPluginInstances)) {
            return;
        }
        
        long start = System.currentTimeMillis();
	    try {
	        // An unknown eventMethod gets null from the map and throws NullPointerException, which
	        // the catch below also counts.
	        actionMappings.get(eventMethod).accept(userPluginInstances, params);
	    } catch (Throwable e) {
	        // Counts the failure, then rethrows the original throwable, including Errors,
	        // unchanged.
	        exportStart.getMonitor().addOtherTotalCount("pluginExceptionCount", 1);
	        throw e;
	    } finally {
	        // Runs on success and on failure; only calls over 100 ms are recorded, so 150 ms is
	        // stored under eventMethod and 100 ms is not.
	        long expense = System.currentTimeMillis() - start;
    		if (expense > 100L) {
    			exportStart.getMonitor().addExpenseStatistics(eventMethod, expense, false);
    		}
	    }
        
    }



	
	/**
	 * 触发插件事件
	 * 
	 * @param userPluginInstances
	 * @param eventMethod
	 * @param params
	 */
	@ExcludeFromJacocoGeneratedReport
    public static void fireUserPluginEvent(List<HRExportPlugin> userPluginInstances, String eventMethod, AbstractEventArgs params) {
        if (CollectionUtils.isEmpty(userPluginInstances)) {
            return;
        }
        
        long start = System.currentTimeMillis();
        // No try block here: an exception propagates at once and skips the timing log.
        actionMappings.get(eventMethod).accept(userPluginInstances, params);
        long expense = System.currentTimeMillis() - start;
        if (expense > 100L) {
        	// Logs only the duration, without the event name.
        	log.info("fireUserPluginEvent_expense:" + expense);
        }
    }



}
