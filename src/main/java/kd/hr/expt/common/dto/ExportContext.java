/*
 * Everything one export knows, built by ExportStart from the progress form's params before the
 * export runs: what to export (main entity, model ByList or Tpl, type Filter or Select, query
 * entity, template), from which list page, the ids collected, the plug-ins, the file name and the
 * options a plug-in may change. Load tasks and the writer read it from several threads; only the
 * counters and the maps they write to are made for that.
 */
package kd.hr.expt.common.dto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.QueryEntityType;
import kd.bos.form.IFormView;
import kd.bos.list.BillList;
import kd.hr.expt.common.plugin.HRExportPlugin;

/**
 * 导出上下文
 */
public class ExportContext {

    /**
     * The main entity: template fields without an entityid belong to it, and the writer opens its
     * sheet first.
     */
    private String mainFormId;
    /**
     * The writer compares this with ByList, ignoring case; any other value, Tpl for one, takes the
     * headers from the template.
     */
    private String exportModle;
    private String exportType;
    private String queryEntityId;
    private String fileName;
    private String orderBy;
    private boolean currentList = true;
    /**
     * volatile, so a change made on one thread is seen by the load and write threads.
     */
    private volatile boolean serialModel;
    /**
     * null when no thread count was set.
     */
    private Integer cusQueryMaxThread;
    /**
     * The chosen template row; getTplFields reads its fieldentry and throws NullPointerException
     * when no template is set.
     */
    private DynamicObject tpl;
    private QueryEntityType tplQueryEntityType;
    private DynamicObjectCollection tplHRVirtualFields;
    private IFormView formView;
    /**
     * The list page's bill list; for a ByList export the writer takes its list fields as the
     * header columns.
     */
    private BillList billList;
    private BillList billListClone;
    /**
     * Starts empty and may be replaced as a whole by setAllPkIds.
     */
    private List<Object> allPkIds = new ArrayList<>();
    /**
     * A ConcurrentHashMap, so load threads may write to it at the same time; it takes no null keys
     * or values.
     */
    private final Map<String, Object> byListParam = new ConcurrentHashMap<>();
    /**
     * A plain HashMap, not built for writes from several threads at once.
     */
    private final Map<String, Object> extOption = new HashMap<>();
    /**
     * A shared counter that threads add to atomically; callers get the counter itself, not its
     * value.
     */
    private final AtomicInteger totalBillCount = new AtomicInteger();
    /**
     * One counter per entity, behind nextBatchSeq.
     */
    private final Map<String, AtomicInteger> batchSeqs = new ConcurrentHashMap<>();
    private List<HRExportPlugin> userPluginInstances;
    private RequestContext rc;
    private volatile boolean userHasTerminator;
    private volatile boolean sysTerminator;

    /**
     * 模板中属于该实体的字段行(字段标识 field, 名称 name); 未写实体(entityid)的字段属于主实体
     */
    public List<DynamicObject> getTplFields(String entityId) {
        // For example, with main entity A, a row number without entityid and a row edu with
        // entityid B give [number] for A and [edu] for B; a whitespace-only entityid counts as
        // blank, and rows keep their template order.
        return tpl.getDynamicObjectCollection("fieldentry").stream()
            .filter(field -> StringUtils.isBlank(field.getString("entityid")) ? entityId.equals(mainFormId) : entityId.equals(field.getString("entityid")))
            .collect(Collectors.toList());
    }

    /**
     * 实体的下一个批次序号, 从0开始
     */
    public int nextBatchSeq(String entityId) {
        // computeIfAbsent makes each entity's counter once, and getAndIncrement hands out 0, 1, 2
        // in turn with no number given twice, even across threads; this matches the writer's next
        // expected seq, which starts at 0.
        return batchSeqs.computeIfAbsent(entityId, key -> new AtomicInteger()).getAndIncrement();
    }

    public String getMainFormId() {
        return mainFormId;
    }

    public void setMainFormId(String mainFormId) {
        this.mainFormId = mainFormId;
    }

    public String getExportModle() {
        return exportModle;
    }

    public void setExportModle(String exportModle) {
        this.exportModle = exportModle;
    }

    public String getExportType() {
        return exportType;
    }

    public void setExportType(String exportType) {
        this.exportType = exportType;
    }

    public String getQueryEntityId() {
        return queryEntityId;
    }

    public void setQueryEntityId(String queryEntityId) {
        this.queryEntityId = queryEntityId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public boolean isCurrentList() {
        return currentList;
    }

    public void setCurrentList(boolean currentList) {
        this.currentList = currentList;
    }

    public boolean isSerialModel() {
        return serialModel;
    }

    public void setSerialModel(boolean serialModel) {
        this.serialModel = serialModel;
    }

    public Integer getCusQueryMaxThread() {
        return cusQueryMaxThread;
    }

    public void setCusQueryMaxThread(Integer cusQueryMaxThread) {
        this.cusQueryMaxThread = cusQueryMaxThread;
    }

    public DynamicObject getTpl() {
        return tpl;
    }

    public void setTpl(DynamicObject tpl) {
        this.tpl = tpl;
    }

    public QueryEntityType getTplQueryEntityType() {
        return tplQueryEntityType;
    }

    public void setTplQueryEntityType(QueryEntityType tplQueryEntityType) {
        this.tplQueryEntityType = tplQueryEntityType;
    }

    public DynamicObjectCollection getTplHRVirtualFields() {
        return tplHRVirtualFields;
    }

    public void setTplHRVirtualFields(DynamicObjectCollection tplHRVirtualFields) {
        this.tplHRVirtualFields = tplHRVirtualFields;
    }

    public IFormView getFormView() {
        return formView;
    }

    public void setFormView(IFormView formView) {
        this.formView = formView;
    }

    public BillList getBillList() {
        return billList;
    }

    public void setBillList(BillList billList) {
        this.billList = billList;
    }

    public BillList getBillListClone() {
        return billListClone;
    }

    public void setBillListClone(BillList billListClone) {
        this.billListClone = billListClone;
    }

    public List<Object> getAllPkIds() {
        return allPkIds;
    }

    public void setAllPkIds(List<Object> allPkIds) {
        // Replaces the list itself, so anyone who fetched getAllPkIds earlier still holds the old
        // one.
        this.allPkIds = allPkIds;
    }

    /**
     * Returns the live map, so callers write into the context through it.
     */
    public Map<String, Object> getByListParam() {
        return byListParam;
    }

    public Map<String, Object> getExtOption() {
        return extOption;
    }

    public AtomicInteger getTotalBillCount() {
        return totalBillCount;
    }

    public List<HRExportPlugin> getUserPluginInstances() {
        return userPluginInstances;
    }

    public void setUserPluginInstances(List<HRExportPlugin> userPluginInstances) {
        this.userPluginInstances = userPluginInstances;
    }

    public RequestContext getRc() {
        return rc;
    }

    public void setRc(RequestContext rc) {
        this.rc = rc;
    }

    public boolean isUserHasTerminator() {
        return userHasTerminator;
    }

    public void setSysTerminator(boolean sysTerminator) {
        this.sysTerminator = sysTerminator;
    }
}
