/*
 * Splits the rows of an export into batches and submits one load task per batch to the worker
 * pool, which shares the data queue held by ExportStart. call() first prepares shared state: the
 * suggester sizes, a per-thread extension object, an explicit row selection for filter-to-select
 * list exports, and the complex-object context. It then loops in dispatch() until the rows run out
 * and waits for the child threads. For MEMS templates it then runs dispatch() again for each
 * related child entity before ending. The batch size comes from DataFlowSuggester and is re-tuned
 * after every submission; in serial mode a one-permit semaphore lets only one batch be submitted
 * until that permit is released.
 */
package kd.hr.expt.core.query;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.list.IListDataProvider;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.ConfigurationUtil;
import kd.hr.expt.business.HRVirtualFieldService;
import kd.hr.expt.common.dto.ExportContext;
import kd.hr.expt.common.dto.MEMSQueryRecord;
import kd.hr.expt.common.util.ExportUtil;
import kd.hr.expt.core.ExportWorker;
import kd.hr.expt.core.init.ExportStart;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hies.common.util.MethodUtil;
import kd.hr.impt.business.ImportServiceHelper;
import kd.hr.impt.core.validate.helper.DataValidateServiceHelper;

/**
 * 查询分发者
 * 分发方式: 1.同步模式; 2.异步模式;
 */
public class QueryDispatcher extends ExportWorker {
    /**
     * logger
     */
    private static Log log = LogFactory.getLog(QueryDispatcher.class);

    /**
     * 线程不安全的tpl, 需要加锁, 防止并发修改
     * 控制查询方式为: 同步模式
     * 仅限: 模型字段不会并发操作的上下文
     */
    private Semaphore serialModelSemaphore = new Semaphore(1);
    /**
     * 所有的业务数据ID
     */
    private List<Object> allPkIds;
    /**
     * 扩展对象, 子线程使用
     */
    private Object extObject;
    /**
     * 开始位置
     */
    private int startIndex = 0;
    /**
     * worker最大线程数
     */
    private int workerMaxThread;

    /**
     * 查询代理建议
     */
    private DataFlowSuggester suggester;
    /**
     * 复杂对象上下文
     */
    private HRComplexObjContext hrComplexObjContext;

    /**
     * dispatch() acquires this one-permit semaphore before each submission in serial mode, so the
     * next batch is only dispatched after the permit is released again.
     */
    public Semaphore getSerialModelSemaphore() {
        return serialModelSemaphore;
    }

    /**
     * Holds a MEMSQueryRecord for MEMS template exports or a LinkedBlockingQueue of BillList for
     * non-serial current-list exports; in every other case it stays null.
     */
    public Object getExtObject() {
        return extObject;
    }

    public void setExtObject(Object extObject) {
        this.extObject = extObject;
    }

    /**
     * The dispatcher reads the batch size from this suggester on every loop pass and asks it to
     * re-tune after every submission.
     */
    public DataFlowSuggester getSuggester() {
        return suggester;
    }

    public void setSuggester(DataFlowSuggester suggester) {
        this.suggester = suggester;
    }

    /**
     * Null unless the template has HR virtual fields, because call() only fills it in that case.
     */
    public HRComplexObjContext getHrComplexObjContext() {
        return hrComplexObjContext;
    }

    /**
     * 查询分发者
     *
     * @param exportStart   exportStart
     * @param workerMaxThread 最大线程数
     */
    public QueryDispatcher(ExportStart exportStart, int workerMaxThread) {
        // Hands the export's shared data queue and the worker thread limit to ExportWorker, so the
        // submitted tasks and this dispatcher work on the same queue.
        super(QueryDispatcher.class.getSimpleName(), exportStart, null, exportStart.getDataQueue(), true, workerMaxThread);
        // This starts as the context's id list; dealMemsChildEntity later replaces it with each
        // child entity's ids in turn.
        this.allPkIds = exportStart.getExportContext().getAllPkIds();
        this.suggester = new DataFlowSuggester(exportStart, workerMaxThread);
        this.workerMaxThread = workerMaxThread;
    }


    /**
     * 异步序列化(查询)分发
     *
     * @return null
     * @throws Exception 异常
     */
    @Override
    public Object call() throws Exception {
        //统计开始时间
        long start = System.currentTimeMillis();
        MethodUtil.syncRequestTraceId(exportStart.getExportContext().getRc());
        log.info(QueryDispatcher.class.getSimpleName() + "_started.");
        ExportContext exportContext = getExportStart().getExportContext();
        // If any setup step fails, the error is logged and the main thread is interrupted, but
        // execution still goes on into dispatch(), whose loop checks exportStart.isStoped().
        try {
            //初始化建议值(可能是预估的,也可能是上下文)
            initDataFlowSuggestParam();
            //初始化对象
            initExtObject();
            //有过滤条件全选的处理
            initSelectRowsByFilter();
            // The complex-object context is built only when the template declares HR virtual
            // fields.
            if (!ObjectUtils.isEmpty(exportContext.getTplHRVirtualFields())) {
                initHRComplexObjContext();
            }
        } catch (Throwable e) {
            log.error(e);
            getExportStart().writeErrorLog(e);
            //中断导出
            super.interruptMainThread();
        }
        //开始分发
        this.dispatch();
        //等待子线程全部执行完成
        super.waiteChildFinished(workerMaxThread);

        // Child entities are handled only after waiteChildFinished, because the MEMS record's
        // childRelateValus map, created empty in initExtObject, is read here only once the
        // main-entity batches are done.
        if ("Tpl".equalsIgnoreCase(getExportStart().getExportContext().getExportModle())) {
            //判断是否是MEMS
            String entitytype = exportContext.getTpl().getString("entitytype");
            if ("MEMS".equalsIgnoreCase(entitytype)) {
                //处理MEMS的子实体
                dealMemsChildEntity(exportContext);
            }
        }
        // The recorded time covers setup, main dispatch, the wait and any MEMS child dispatch.
        exportStart.getMonitor().addExpenseStatistics(getName(), System.currentTimeMillis() - start, true);
        //结束分发
        this.end(workerMaxThread);
        return null;
    }

    /**
     * 初始化DataFlowSuggester的建议参数
     *
     */
    private void initDataFlowSuggestParam() {
        //已知的获取真实查询数的方式:
        // 1.从接口上下文中获取exportStart.getExportContext().getAllPkIds().size()
        // 2.ByList并且勾选导出时取勾选的行数
        if ("ByList".equalsIgnoreCase(getExportStart().getExportContext().getExportModle())) {
            // For a ByList Select export the suggester is first initialised with the number of
            // ticked rows; the call after this block then runs in every mode with the all-ids
            // count.
            Map<String, Object> byListParam = exportStart.getExportContext().getByListParam();
            if ("Select".equalsIgnoreCase(exportStart.getExportContext().getExportType())) {
                ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) byListParam.get("selectedRows");
                suggester.initDataFlowSuggest(selectedRows.size());
            }
        }
        // This call always runs last, so the allPkIds count is the value the suggester is left
        // with.
        suggester.initDataFlowSuggest(exportStart.getExportContext().getAllPkIds().size());
    }

    /**
     * 初始化ExtObject对象
     */
    private void initExtObject() {
        ExportContext exportContext = getExportStart().getExportContext();
        //判断是否是按模板导出
        if ("Tpl".equalsIgnoreCase(exportContext.getExportModle())) {
            DynamicObject tpl = exportContext.getTpl();
            //判断是否是MEMS多实体
            String entitytype = tpl.getString("entitytype");
            if ("MEMS".equalsIgnoreCase(entitytype)) {
                //模板里面的关联关系
                DynamicObjectCollection entityrelation = tpl.getDynamicObjectCollection("entityrelation");
                Map<String, String> fieldMap = Maps.newHashMapWithExpectedSize(entityrelation.size());
                for (DynamicObject child : entityrelation) {
                    // Each relation row maps a child entity id to "left,right" property names,
                    // which dealMemsChildEntity splits on the comma and uses as split[0] to filter
                    // the child entity.
                    String childId = child.getString("rentity.id");
                    String relationleftprop = child.getString("relationleftprop");
                    String relationrightprop = child.getString("relationrightprop");
                    if (StringUtils.isNotEmpty(relationleftprop) && StringUtils.isNotEmpty(relationrightprop)) {
                        // Drops everything up to the first dot, e.g. "main.fieldA" becomes
                        // "fieldA"; a name without a dot is kept whole because indexOf returns -1.
                        // Relations missing either property are skipped.
                        relationleftprop = relationleftprop.substring(relationleftprop.indexOf('.') + 1);
                        relationrightprop = relationrightprop.substring(relationrightprop.indexOf('.') + 1);
                        fieldMap.put(childId, relationleftprop + ',' + relationrightprop);
                    }
                }
                // With no usable relation, no record is created, so dealMemsChildEntity does
                // nothing and no child-entity tasks are ever sent.
                if (fieldMap.size() > 0) {
                    MEMSQueryRecord memsQueryRecord = new MEMSQueryRecord();
                    memsQueryRecord.setFieldMap(fieldMap);
                    Map<String, Set<Object>> childRelateValus = Maps.newHashMapWithExpectedSize(fieldMap.size());
                    memsQueryRecord.setChildRelateValus(childRelateValus);
                    this.extObject = memsQueryRecord;
                }
            }
        } else if ("ByList".equalsIgnoreCase(exportContext.getExportModle()) && !exportStart.getExportContext().isSerialModel()) {
            if (exportContext.isCurrentList()) {
                // Gives each worker thread its own BillList: the context's clone plus
                // workerMaxThread - 1 new clones, e.g. 4 threads give 1 + 3 lists. A clone that
                // fails is logged and skipped, leaving the queue shorter.
                LinkedBlockingQueue<BillList> queue = new LinkedBlockingQueue<>(workerMaxThread);
                queue.add(exportContext.getBillListClone());
                for (int i = 0; i < workerMaxThread - 1; i++) {
                    try {
                        BillList clone = ExportUtil.cloneBillList(exportContext.getBillList());
                        queue.add(clone);
                    } catch (Throwable e) {
                        log.error(e);
                        exportStart.writeErrorLog(e);
                    }
                }
                // Only a current-list export gets the queue; otherwise extObject stays null here.
                this.extObject = queue;
            }
        }

    }

    /**
     * 开始分发
     */
    private void dispatch() {
        // isEnd is set by the template branch on its last batch; the list branch leaves only by
        // break.
        while (!exportStart.isStoped() && !this.isEnd) {
            ExportContext exportContext = exportStart.getExportContext();
            try {
                //DataFlowSuggestData: 六个核心参数，分别表：
                // - queueSizeSuggest：数据队列size建议值；
                // - workerThreadSuggest：worker线程数建议值；
                // - BatchSize：BillList每次加载数建议值；
                // - sleepThreshold：分发Worker线程停顿阈值建议值；
                // - sleepTime：分发Worker线程停顿的耗时建议值；
                // - smallBatchSize：分构建Data的Worker线程中小批量构建Data的批量SIZE建议值；
                int suggestBatchSize = suggester.getSuggestBatchSize();
                //判断是否是ByList
                if ("ByList".equalsIgnoreCase(getExportStart().getExportContext().getExportModle()) && exportContext.isCurrentList()) {
                    //全选fts: 所有模式都按指定的条目进行导出
                    Map<String, Object> byListParam = exportContext.getByListParam();

                    // A missing option gives null, which counts as false here.
                    Boolean fts = (Boolean) exportContext.getExtOption().get("isFilterToSelectByList");
                    //判断是否为全选 || 勾选的是全选
                    if ("Select".equalsIgnoreCase(exportContext.getExportType()) || Boolean.TRUE == fts) {
                        ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) byListParam.get("selectedRows");
                        if (startIndex >= selectedRows.size()) {
                            break;
                        }
                    } else { //按过滤条件导出
                        // Plain filter exports are bounded by the realCount stored in byListParam
                        // instead.
                        int realCount = (Integer) byListParam.get("realCount");
                        if (startIndex >= realCount) {
                            break;
                        }
                    }
                    // Serial mode reuses the one shared clone, guarded by the semaphore; otherwise
                    // a list is taken from the queue, which waits while the queue is empty.
                    BillList billList = exportStart.getExportContext().getBillListClone();
                    if (exportStart.getExportContext().isSerialModel()) {
                        serialModelSemaphore.acquire();
                    } else {
                        LinkedBlockingQueue<BillList> queue = (LinkedBlockingQueue<BillList>) extObject;
                        billList = queue.take();
                    }
                    //提交数据任务
                    super.submitWithTimeOut(new DataLoadByListTask(startIndex, suggestBatchSize, this, billList));
                    // Advances by the batch size just used even if fewer rows remain; the bound
                    // checks above end the loop on the next pass.
                    startIndex += suggestBatchSize;
                } else { //按模板的方式导出(包括字段匹配和通用导出)
                    // E.g. 250 ids with batch 100 give [0,100), [100,200) and [200,250), the last
                    // clamped and marking isEnd. With exactly 200 ids no clamp happens, and the
                    // next pass gets an empty sublist and breaks.
                    int endIndex = startIndex + suggestBatchSize;
                    int size = allPkIds.size();
                    if (endIndex > size) {
                        endIndex = size;
                        this.isEnd = true;
                    }
                    // subList is a view backed by allPkIds, not a copy, so the task sees the list
                    // that is current at dispatch time.
                    List<Object> subPkIds = allPkIds.subList(startIndex, endIndex);
                    if (ObjectUtils.isEmpty(subPkIds)) {
                        break;
                    }
                    String entitytype = exportStart.getExportContext().getTpl().getString("entitytype");
                    MEMSQueryRecord memsQueryRecord = (MEMSQueryRecord) extObject;
                    // In serial mode this waits for the permit before every template batch, just
                    // as the list branch does.
                    if (exportStart.getExportContext().isSerialModel()) {
                        serialModelSemaphore.acquire();
                    }
                    // A query-config entity type takes precedence over MEMS; child-entity tasks
                    // are chosen only after dealMemsChildEntity has set mainEntityHasFinished,
                    // using its current child entity id.
                    if (exportContext.getTplQueryEntityType() != null) { //是否是通用导出
                        super.submitWithTimeOut(new DataLoadByQueryCfgTask(subPkIds, this));
                    } else if (memsQueryRecord != null && memsQueryRecord.isMainEntityHasFinished() && "MEMS".equals(entitytype)) {
                        //必须在主实体的数据都加载之后，才能进行加载子实体的数据
                        super.submitWithTimeOut(new DataLoadByChildEntityTask(memsQueryRecord.getCurrentChildEnitytId(), subPkIds, this));
                    } else {
                        super.submitWithTimeOut(new DataLoadByTplTask(subPkIds, this));
                    }
                    // Unlike the list branch, this moves to the clamped end, so startIndex never
                    // passes allPkIds.size().
                    startIndex = endIndex;
                }
                //执行分发算法，根据子线程反馈给主线程的信息动态调整queueSizeSuggest、workerThreadSuggest、BatchSize、sleepThreshold、sleepTime、smallBatchSize值
                suggester.runDataFlowSuggest();
            } catch (Throwable e) {
                log.error(e);
                exportStart.writeErrorLog(e);
                //中断导出
                this.interruptMainThread();
            }
        }
        // Reset so that dealMemsChildEntity can call dispatch() again for each child entity;
        // otherwise the set isEnd would skip its loop.
        this.isEnd = false;
    }

    /**
     * 必须等待所有主实体的数据加载完成之后，才能启动加载子实体的线程
     */
    private void waiteMainEntityQueryFinished() {
        // Polls every 500 ms until no child thread is counted; a null monitor means no wait. An
        // interrupt is only logged, and polling goes on.
        while (this.childThreadMonitor != null && this.childThreadMonitor.get() > 0) {
            try {
                TimeUnit.MILLISECONDS.sleep(500);
            } catch (InterruptedException e) {
                log.error(e);
            }
        }
    }

    /**
     * 处理MEMS的子实体信息
     *
     * @param exportContext 导出插件上下文
     */
    private void dealMemsChildEntity(ExportContext exportContext) {
        try {
            //等待所有主实体的数据加载完成之后，才能启动加载子实体的数据（这里只等待加载主实体数据的线程全部结束，并不等待整个导出流程结束）
            this.waiteMainEntityQueryFinished();
            //然后获取MEMS下子实体的数据
            if (extObject != null) {
                // Setting this flag makes every later dispatch() submit child-entity tasks instead
                // of template tasks.
                MEMSQueryRecord memsQueryRecord = (MEMSQueryRecord) extObject;
                memsQueryRecord.setMainEntityHasFinished(true);
                // Sized for every child entity plus one entry for the main entity's count.
                Map<String, Integer> entityQueryedCountMap = Maps.newHashMapWithExpectedSize(memsQueryRecord.getChildRelateValus().size() + 1);
                entityQueryedCountMap.put(exportContext.getMainFormId(), allPkIds.size());
                Iterator<Map.Entry<String, Set<Object>>> iterator = memsQueryRecord.getChildRelateValus().entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Set<Object>> next = iterator.next();
                    //字段映射获取,子实体ID拼接主实体的数据
                    String fields = memsQueryRecord.getFieldMap().get(next.getKey());
                    // split[0] is the main-side property name stripped in initExtObject; the child
                    // rows are filtered on it with the values collected for this child.
                    String[] split = fields.split(",");
                    DataSet ds = null;
                    List<Object> subEntityIds = new ArrayList<>();
                    List<QFilter> qFilterList = new LinkedList<>();
                    QFilter qFilter = new QFilter(split[0], "in", next.getValue());
                    qFilterList.add(qFilter);
                    //是否有历史版本
                    boolean hasHis = ImportServiceHelper.hasHis(next.getKey());
                    // Entities with history versions are limited to their current version.
                    if (hasHis) {
                        qFilterList.add(new QFilter("iscurrentversion", "=", "1"));
                    }
                    //是否有过滤条件
                    QFilter dataRuleFilter = DataValidateServiceHelper.getDataRule(next.getKey(), "47150e89000000ac", null);
                    if (!ObjectUtils.isEmpty(dataRuleFilter)) {
                        qFilterList.add(dataRuleFilter);
                    }
                    //主业务单元
                    QFilter mainBUFilter = DataValidateServiceHelper.getPermMainBUQFilter(next.getKey());
                    if (!ObjectUtils.isEmpty(mainBUFilter)) {
                        qFilterList.add(mainBUFilter);
                    }
                    QFilter[] qFilters = qFilterList.toArray(new QFilter[]{});
                    MethodUtil.printQfilters(qFilters, "dealMemsChildEntity_" + next.getKey() + "_qFilters");
                    try {
                        // Only the id column is read, and the DataSet is closed in finally even
                        // when the query or the loop throws.
                        ds = QueryServiceHelper.queryDataSet("dealMemsChildEntity", next.getKey(), "id", qFilters, null);
                        ds.forEach(row -> {
                            subEntityIds.add(row.get(0));
                        });
                    } finally {
                        if (ds != null) {
                            ds.close();
                        }
                    }
                    entityQueryedCountMap.put(next.getKey(), subEntityIds.size());
                    // Swapping allPkIds and resetting startIndex makes the following dispatch()
                    // walk this child's ids from the start; after the loop allPkIds holds the last
                    // child's ids.
                    this.allPkIds = subEntityIds;
                    // The total bill count grows by each child's row count on top of the main
                    // entity's.
                    exportContext.getTotalBillCount().getAndAdd(allPkIds.size());
                    this.startIndex = 0;
                    memsQueryRecord.setCurrentChildEnitytId(next.getKey());
                    this.dispatch();
                }
                // Trace data is written once, after every child entity has been dispatched.
                this.traceEntityQueryedCount(entityQueryedCountMap, memsQueryRecord.getChildRelateValus());
            }
        } catch (Throwable e) {
            log.error(e);
            getExportStart().writeErrorLog(e);
            //中断导出
            super.interruptMainThread();
        }

    }

    /**
     * 按过滤条件提前计算数量
     */
    private void initSelectRowsByFilter() {
        ExportContext exportContext = exportStart.getExportContext();
        Object fiToSel = exportContext.getExtOption().get("isFilterToSelectByList");
        // Only a current-list export with type Filter and isFilterToSelectByList TRUE is changed:
        // the filter result becomes an explicit selection, so dispatch() takes the selection path.
        if ("ByList".equalsIgnoreCase(getExportStart().getExportContext().getExportModle()) && exportContext.isCurrentList()) {
            //仅针对：按过滤条件导出
            if ("Filter".equalsIgnoreCase(exportContext.getExportType()) && Boolean.TRUE == fiToSel) {
                ListSelectedRowCollection listSelectedRows = new ListSelectedRowCollection();
                List<ListField> pkFields = exportContext.getBillList().getListModel().getProvider().getPKFields();
                String entityId = exportContext.getMainFormId();
                MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(entityId);
                //分录字段仅在分录有别名时参与查询
                List<String> conditions = new ArrayList<>(pkFields.size());
                pkFields.forEach(key -> {
                    if (key.getFieldName().contains(".")) {
                        String entryKey = MethodUtil.getLevelOneKey(key.getFieldName());
                        EntityType entityType = dataEntityType.getAllEntities().get(entryKey);
                        if (entityType != null) {
                            String alias = entityType.getAlias();
                            if (HRStringUtils.isNotEmpty(alias)) {
                                conditions.add(key.getFieldName());
                            }
                        }
                    } else {
                        conditions.add(key.getFieldName());
                    }
                });
                // 区分查询实体 on 通用导出
                if (StringUtils.isNotEmpty(exportContext.getQueryEntityId())) {
                    // For generic export the query entity replaces the main form id as the entity
                    // to query.
                    entityId = exportContext.getQueryEntityId();
                }

                HRBaseServiceHelper helper = new HRBaseServiceHelper(entityId);
                List<Object> allPkIds = exportStart.getExportContext().getAllPkIds();
                //容器配置默认最大50万
                String maxsize = ConfigurationUtil.getString("orm.opt.in.maxsize", "500000");
                // Splits the ids so that each IN filter stays within orm.opt.in.maxsize; e.g.
                // 1,200,000 ids with the default 500000 give ceil(2.4) = 3 sublists.
                int split = (int) Math.ceil(allPkIds.size() / Double.parseDouble(maxsize));
                List<List<Object>> subLists = MethodUtil.averageAssign(allPkIds, split);
                if (StringUtils.isEmpty(exportContext.getQueryEntityId())) {
                    DynamicObjectCollection collection = new DynamicObjectCollection();
                    if(HRStringUtils.isNotEmpty(exportContext.getOrderBy())){
                        // Reduces the order-by clause to bare field names, e.g. "number ASC,
                        // createtime desc" becomes ["number", "createtime"], so the sort fields
                        // are queried too.
                        String[] orderByFields = exportContext.getOrderBy().toLowerCase()
                                .replaceAll(" asc", "")
                                .replaceAll(" desc", "")
                                .replace(" ","")
                                .split(",");
                        for(String orderByField : orderByFields){
                            if (!conditions.contains(orderByField)){
                                conditions.add(orderByField);
                            }
                        }
                    }
                    // Each sublist is queried with the order-by, so the order holds within a
                    // sublist, and the results are appended in sublist order.
                    subLists.forEach(list -> {
                        DynamicObjectCollection cols = helper.queryOriginalCollection(String.join(",", conditions), new QFilter[]{new QFilter("id", "in", list)}, exportContext.getOrderBy());
                        collection.addAll(cols);
                    });
                    for (DynamicObject dy : collection) {
                        ListSelectedRow row = new ListSelectedRow(dy.get("id"));
                        // The second and third primary-key fields, when present in the result,
                        // fill the entry and sub-entry keys of the row.
                        if (pkFields.size() >= 2 && dy.containsProperty(pkFields.get(1).getFieldName())) {
                            row.setEntryPrimaryKeyValue(dy.get(pkFields.get(1).getFieldName()));
                        }
                        if (pkFields.size() >= 3 && dy.containsProperty(pkFields.get(2).getFieldName())) {
                            row.setSubEntryPrimaryKeyValue(dy.get(pkFields.get(2).getFieldName()));
                        }
                        listSelectedRows.add(row);
                    }
                    IListModel listModel = ((IListView) exportContext.getFormView()).getListModel();
                    IListDataProvider provider = listModel.getProvider();

                    //通用导出的IListDataProvider是null
                    if (listSelectedRows.size() == 0 && provider != null && !provider.getClass().toString().equals(ListDataProvider.class.toString())) {
                        allPkIds.forEach(item -> {
                            ListSelectedRow row = new ListSelectedRow(item);
                            listSelectedRows.add(row);
                        });
                    }
                } else {
                    // With a query entity, each id serves both as the row key and as the
                    // query-entity key.
                    allPkIds.forEach(id -> {
                        ListSelectedRow row = new ListSelectedRow(id);
                        row.setQueryEntityPrimayKeyValue(id);
                        listSelectedRows.add(row);
                    });
                }
                // realCount is removed so that the selection just stored becomes the only row
                // bound for this export.
                exportStart.getExportContext().getByListParam().put("selectedRows", listSelectedRows);
                exportStart.getExportContext().getByListParam().remove("realCount");
            }

        }
    }

    /**
     * 跟踪MEMS的单据量
     *
     * @param entityQueryedCountMap  各实体查询到的单据数
     * @param childRelateValus       子实体匹配的主实体ID集合
     */
    private void traceEntityQueryedCount(Map<String, Integer> entityQueryedCountMap, Map<String, Set<Object>> childRelateValus) {
        // Records, for each child entity, how many relation values were collected, next to how
        // many rows each entity query returned, under the "mems" bill-count key.
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(2);
        Map<String, Integer> childRelateValusMap = Maps.newHashMapWithExpectedSize(childRelateValus.size());
        Iterator<Map.Entry<String, Set<Object>>> iterator = childRelateValus.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Set<Object>> next = iterator.next();
            childRelateValusMap.put(next.getKey(), next.getValue().size());
        }
        map.put("childRelateValusCount", childRelateValusMap);
        map.put("entityQueryedCount", entityQueryedCountMap);
        exportStart.getMonitor().getExportTrace().getBillCount().put("mems", map);
    }

    /**
     * 初始化复杂对象上下文
     */
    private void initHRComplexObjContext() {
        // Stored so that tasks can read it through getHrComplexObjContext().
        this.hrComplexObjContext = HRVirtualFieldService.getHRComplexObjContext();

    }
}
