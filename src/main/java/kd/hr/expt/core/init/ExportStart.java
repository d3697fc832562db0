/*
 * Runs one export task from the progress form's params, on a thread of ExportTaskDispatcher's
 * pool; that thread is the main thread that a failing stage interrupts. It builds the
 * ExportContext, loads the user plug-ins and fires afterLoadUserPlugin and afterInitContext,
 * collects the row ids with ExportListHelper, then runs the QueryDispatcher and the Excel writer
 * side by side and waits for both. Last it marks the task record completed with the file's path,
 * failed with the first error, or stopped, and logs the monitor's figures. The first error also
 * stops the export, so no stage waits on one that has given up.
 */
package kd.hr.expt.core.init;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.QueryEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.list.BillList;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.expt.business.ExportListHelper;
import kd.hr.expt.common.dto.BaseExportBillData;
import kd.hr.expt.common.dto.ExportContext;
import kd.hr.expt.common.plugin.AfterInitContextDto;
import kd.hr.expt.common.plugin.AfterLoadUserPluginEventArgs;
import kd.hr.expt.common.plugin.ExportEventConstant;
import kd.hr.expt.common.plugin.UserExportPluginEngine;
import kd.hr.expt.common.util.ExportUtil;
import kd.hr.expt.common.util.UserExportPluginUtil;
import kd.hr.expt.core.ExcelWriteWorker;
import kd.hr.expt.core.ExportQueue;
import kd.hr.expt.core.query.QueryDispatcher;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hies.common.constant.MCConfigConstant;
import kd.hr.hies.common.util.MethodUtil;

/**
 * 导出任务启动者
 */
public class ExportStart implements Runnable {

    private static Log log = LogFactory.getLog(ExportStart.class);

    /**
     * 列表页面上BillList控件的标识
     */
    public static final String BILL_LIST_KEY = "billlistap";

    private final Long taskId;
    private final Map<String, Object> params;
    private final RequestContext rc;
    private final ExportContext exportContext = new ExportContext();
    private final ExportMonitor monitor = new ExportMonitor();
    /**
     * Holds at most 100 batches. Load tasks put onto it through the dispatcher, and
     * DataFlowSuggester pauses dispatching once 75 or more are held, because 75 * 4 >= 100 * 3.
     */
    private final ExportQueue<BaseExportBillData> dataQueue = new ExportQueue<>("dataQueue", 100);
    /**
     * Only the first throwable reaches the task record; later ones are only logged.
     */
    private final AtomicReference<Throwable> firstError = new AtomicReference<>();
    /**
     * Set by writeErrorLog or by an interrupt while waiting. Other threads read it through
     * isStoped, which is why it is volatile.
     */
    private volatile boolean stoped;
    /**
     * Only changed through setMainThreadInterrupt; finish treats it the same as stoped.
     */
    private volatile boolean mainThreadInterrupt;
    /**
     * Written by setFile from another thread and read by finish after both stages have been waited
     * for.
     */
    private volatile String filePath;
    private volatile int writeCount;

    public ExportStart(Long taskId, Map<String, Object> params, RequestContext rc) {
        this.taskId = taskId;
        this.params = params;
        this.rc = rc;
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        ThreadPool pool = null;
        try {
            // The export runs on a pool thread, so the trace id is taken from the RequestContext
            // that was passed in.
            MethodUtil.syncRequestTraceId(rc);
            initContext();
            // The plug-ins were loaded in initContext, so both events reach them. Both fire before
            // initPkIds, so a plug-in can change the context before the row ids are collected.
            UserExportPluginEngine.fireUserPluginEvent(this, ExportEventConstant.AFTER_LOAD_USER_PLUGIN, new AfterLoadUserPluginEventArgs(exportContext));
            UserExportPluginEngine.fireUserPluginEvent(this, ExportEventConstant.AFTER_INIT_CONTEXT, new AfterInitContextDto(exportContext));
            initPkIds();
            Integer cusThreads = exportContext.getCusQueryMaxThread();
            // A positive custom thread count wins; null or 0 falls back to the configured worker
            // maximum.
            QueryDispatcher dispatcher = new QueryDispatcher(this, cusThreads != null && cusThreads > 0 ? cusThreads : MCConfigConstant.getWorkerMaxThread());
            ExcelWriteWorker writer = new ExcelWriteWorker(this);
            // Two threads, one per stage, so the query dispatcher and the writer run at the same
            // time.
            pool = ThreadPools.newCachedThreadPool("ExportStart_" + taskId, 2, 2);
            // The dispatcher is waited for first, then the writer. A failed stage has already
            // recorded its error in stage(), so waitFor just moves on.
            for (Future<Object> stage : Arrays.asList(pool.submit(stage(dispatcher)), pool.submit(stage(writer)))) {
                waitFor(stage);
            }
        } catch (Throwable e) {
            log.error(e);
            writeErrorLog(e);
        } finally {
            // pool is still null when a step before its creation threw.
            if (pool != null) {
                pool.close();
            }
            // Clears any interrupt status left on this thread before finish reads and saves the
            // task record.
            Thread.interrupted();
            // once=true, so this figure replaces any earlier ExportStart figure instead of adding
            // to it.
            monitor.addExpenseStatistics(ExportStart.class.getSimpleName(), System.currentTimeMillis() - start, true);
            finish();
        }
    }

    private void initContext() throws Throwable {
        exportContext.setRc(rc);
        exportContext.setMainFormId(param("formId"));
        // An entity that the platform does not know ends the export here.
        MetadataServiceHelper.getDataEntityType(exportContext.getMainFormId());
        // Any value other than "Tpl" in any case, including null, becomes "ByList". "Tpl" is
        // normalised, so the exact equals below matches it.
        exportContext.setExportModle("Tpl".equalsIgnoreCase(param("exportModle")) ? "Tpl" : "ByList");
        exportContext.setExportType(param("exportType"));
        exportContext.setQueryEntityId(param("queryEntityId"));
        // A blank or missing file name falls back to the form id.
        exportContext.setFileName(StringUtils.defaultIfBlank(param("exportFileName"), exportContext.getMainFormId()));
        // Only the exact string "false" turns this off; null, "FALSE" or any other value keeps the
        // current-list mode.
        exportContext.setCurrentList(!"false".equals(param("isCurrentList")));
        if ("Tpl".equals(exportContext.getExportModle())) {
            DynamicObject tpl = new HRBaseServiceHelper("hies_diaetplconf").queryOne(param("tplpkid"));
            if (tpl == null) {
                throw new KDBizException("Template not found: " + param("tplpkid"));
            }
            exportContext.setTpl(tpl);
            // The query entity is only set when the template names one; the load task that reads
            // through a query entity relies on it.
            if (StringUtils.isNotBlank(tpl.getString("queryentity"))) {
                QueryEntityType queryEntityType = (QueryEntityType) EntityMetadataCache.getDataEntityType(tpl.getString("queryentity"));
                if (queryEntityType == null) {
                    throw new KDBizException("Query entity not found: " + tpl.getString("queryentity"));
                }
                exportContext.setTplQueryEntityType(queryEntityType);
            }
            if (tpl.containsProperty("hrvirtualfields")) {
                exportContext.setTplHRVirtualFields(tpl.getDynamicObjectCollection("hrvirtualfields"));
            }
        }
        // With no view for this pageId, the BillList and its selected rows stay unset.
        IFormView listView = SessionManager.getCurrent().getViewNoPlugin(param("pageId"));
        exportContext.setFormView(listView);
        BillList billList = listView == null ? null : (BillList) listView.getControl(BILL_LIST_KEY);
        if (billList != null) {
            exportContext.setBillList(billList);
            exportContext.setBillListClone(ExportUtil.cloneBillList(billList));
            // DataLoadByListTask reads these selected rows by index for selection exports.
            exportContext.getByListParam().put("selectedRows", billList.getSelectedRows());
        }
        exportContext.setUserPluginInstances(UserExportPluginUtil.getHRExportPlugin(param("opPlugins"), null, null,
            param("listPlugins"), null, Collections.singletonList(exportContext.getMainFormId())));
    }

    /**
     * Returns null for a missing key, otherwise the value's toString.
     */
    private String param(String key) {
        Object value = params.get(key);
        return value == null ? null : value.toString();
    }

    private void initPkIds() {
        ExportListHelper exportListHelper = new ExportListHelper(this);
        exportContext.setAllPkIds(exportContext.isCurrentList() ? exportListHelper.getAllPkIds() : exportListHelper.getAllPkIdsForNotCurrentList());
        // Both the by-list "realCount" and the total bill count start from the number of ids
        // collected, e.g. 250 ids give 250 for each.
        exportContext.getByListParam().put("realCount", exportContext.getAllPkIds().size());
        exportContext.getTotalBillCount().set(exportContext.getAllPkIds().size());
    }

    /**
     * A stage that ends by an error records it at once, which stops the other stage too.
     */
    private Callable<Object> stage(Callable<Object> worker) {
        return () -> {
            try {
                return worker.call();
            } catch (Throwable e) {
                log.error(e);
                writeErrorLog(e);
                // Rethrowing makes the Future fail, so waitFor leaves through ExecutionException
                // instead of waiting again.
                throw e;
            }
        };
    }

    /**
     * An interrupt while waiting stops the export; the stages then wind up and are waited for.
     */
    private void waitFor(Future<Object> stage) {
        // After an interrupt the stop flag is set and the loop waits again, so the stage can wind
        // up before this thread moves on.
        while (true) {
            try {
                stage.get();
                return;
            } catch (InterruptedException e) {
                stoped = true;
            } catch (ExecutionException e) {
                // The error was already recorded by stage(), so nothing more is done here.
                return;
            }
        }
    }

    private void finish() {
        HRBaseServiceHelper taskHelper = new HRBaseServiceHelper(ExportTaskDispatcher.TASK_ENTITY);
        // The record is read again by id, so the status is set on the stored task rather than on
        // one held in memory.
        DynamicObject task = taskHelper.queryOne(taskId);
        Throwable error = firstError.get();
        // Precedence is error, then stop, then completion. A stage error sets both firstError and
        // stoped, so the task is marked failed, not stopped.
        if (error != null) {
            task.set("schedulestatus", ExportTaskDispatcher.STATUS_FAILED);
            // Falls back to the throwable's own text when it has no message.
            task.set("errormsg", String.valueOf(error.getMessage() == null ? error : error.getMessage()));
        } else if (stoped || mainThreadInterrupt) {
            task.set("schedulestatus", ExportTaskDispatcher.STATUS_STOPPED);
        } else {
            task.set("schedulestatus", ExportTaskDispatcher.STATUS_COMPLETED);
            // The file path and count are stored only on completion, from the last setFile call.
            task.set("filepath", filePath);
            task.set("totalcount", writeCount);
        }
        taskHelper.saveOne(task);
        // The log line carries the final status and all of the monitor's figures.
        log.info("ExportStart_" + taskId + "_" + task.getString("schedulestatus") + ": " + monitor);
    }

    /**
     * Keeps the first error for the task record and stops the export.
     */
    public void writeErrorLog(Throwable e) {
        // compareAndSet keeps the first error even when several threads fail at once; every call
        // still sets the stop flag.
        firstError.compareAndSet(null, e);
        stoped = true;
    }

    public void setFile(String filePath, int writeCount) {
        this.filePath = filePath;
        this.writeCount = writeCount;
    }

    public Long getTaskId() {
        return taskId;
    }

    public ExportContext getExportContext() {
        return exportContext;
    }

    public ExportMonitor getMonitor() {
        return monitor;
    }

    public ExportQueue<BaseExportBillData> getDataQueue() {
        return dataQueue;
    }

    public boolean isStoped() {
        return stoped;
    }

    public boolean isMainThreadInterrupt() {
        return mainThreadInterrupt;
    }

    public void setMainThreadInterrupt(boolean mainThreadInterrupt) {
        this.mainThreadInterrupt = mainThreadInterrupt;
    }
}
