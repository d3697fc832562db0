/*
 * Takes export tasks in: each new task gets a task record in "hies_taskinfo" (creator, export
 * operation type, status, file name and the params it runs from) and an ExportStart on this
 * dispatcher's pool, and the caller gets the task id at once. A failed or stopped task can be run
 * again from its stored params under the same id.
 */
package kd.hr.expt.core.init;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.ORM;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hies.common.dto.Result;
import kd.hr.hies.common.enu.OprType;

/**
 * 导出任务分发者
 */
public class ExportTaskDispatcher {

    public static final String TASK_ENTITY = "hies_taskinfo";
    public static final String STATUS_RUNNING = "running";
    public static final String STATUS_COMPLETED = "completed";
    public static final String STATUS_FAILED = "failed";
    public static final String STATUS_STOPPED = "stopped";

    private static final ExportTaskDispatcher INSTANCE = new ExportTaskDispatcher();

    private final ThreadPool pool = ThreadPools.newCachedThreadPool(ExportTaskDispatcher.class.getSimpleName(), 1, 4);
    private final HRBaseServiceHelper taskHelper = new HRBaseServiceHelper(TASK_ENTITY);

    public static ExportTaskDispatcher getInstance() {
        return INSTANCE;
    }

    /**
     * @param params 进度页面参数, 另加 exportType(Filter/Select) 和列表页面的 pageId
     * @return 成功时 data 为任务ID
     */
    public synchronized Result receivedNewTask(Map<String, Object> params) {
        if (params == null || StringUtils.isBlank((String) params.get("formId"))) {
            return result(false, "The export has no formId.", null);
        }
        if (!"Filter".equalsIgnoreCase((String) params.get("exportType")) && !"Select".equalsIgnoreCase((String) params.get("exportType"))) {
            return result(false, "The exportType must be Filter or Select.", null);
        }
        DynamicObject task = new DynamicObject();
        task.set("id", ORM.create().genLongId(TASK_ENTITY));
        task.set("creator", RequestContext.get().getCurrUserId());
        task.set("oprtype", OprType.EXPORT.getValue());
        task.set("filename", params.get("exportFileName"));
        task.set("params", new HashMap<>(params));
        return start(task);
    }

    /**
     * @param taskPkid 失败或已停止的任务ID
     */
    public synchronized Result recoveryTask(Long taskPkid) {
        DynamicObject task = taskPkid == null ? null : taskHelper.queryOne(taskPkid);
        if (task == null) {
            return result(false, "Task not found: " + taskPkid, null);
        }
        String status = task.getString("schedulestatus");
        if (!STATUS_FAILED.equals(status) && !STATUS_STOPPED.equals(status)) {
            return result(false, "Task " + taskPkid + " is " + status + ", only a failed or stopped task can run again.", null);
        }
        return start(task);
    }

    private Result start(DynamicObject task) {
        task.set("schedulestatus", STATUS_RUNNING);
        task.set("errormsg", null);
        task.set("filepath", null);
        taskHelper.saveOne(task);
        @SuppressWarnings("unchecked")
        Map<String, Object> params = (Map<String, Object>) task.get("params");
        pool.submit(Executors.callable(new ExportStart((Long) task.getPkValue(), params, RequestContext.get())));
        return result(true, null, task.getPkValue());
    }

    private static Result result(boolean success, String msg, Object data) {
        Result result = new Result();
        result.setSuccess(success);
        result.setMsg(msg);
        result.setData(data);
        return result;
    }
}
