/*
 * Collects the primary key ids of the list rows that an export should cover, in list order and
 * with duplicates removed. The ExportStart passed in supplies the context, and the context's
 * export type picks the path. A filter export queries every id that matches the list's current
 * filters. A selected template export reorders the ticked rows to follow the list's sort. Both
 * paths take their filters and sort from getListQueryBuilder, let a user plugin adjust them
 * through the beforeQueryPrimaryKeys event, and then read ids from the context's query entity when
 * it names one, otherwise from the main form.
 */
package kd.hr.expt.business;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.IListDataProvider;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.param.CustomParam;
import kd.bos.filter.FilterContainer;
import kd.bos.form.IFormView;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.mvc.list.QueryBuilderFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.hr.expt.common.dto.ExportContext;
import kd.hr.expt.common.plugin.BeforeQueryPrimaryKeysEventArgs;
import kd.hr.expt.common.plugin.UserExportPluginEngine;
import kd.hr.expt.core.init.ExportStart;
import kd.hr.expt.core.query.DataFlowSuggester;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hies.common.util.MethodUtil;

public class ExportListHelper {

	private static Log log = LogFactory.getLog(ExportListHelper.class);

	/**
	 * These are copied from the context once, in the constructor, so a list or view set on the
	 * context later is not seen here.
	 */
	private final BillList billList;
	private final IFormView parentView;
	private final String mainFormId;
	private ExportStart exportStart;
	private ExportContext exportContext;

	public ExportListHelper(ExportStart exportStart) {
		this.exportStart = exportStart;
		this.exportContext = exportStart.getExportContext();
		this.billList = exportContext.getBillList();
		this.parentView = exportContext.getFormView();
		this.mainFormId = exportContext.getMainFormId();
	}

	/**
	 * 所有数据id
	 *
	 * @return 所有数据id val:1,2,3,4...
	 */
	public List<Object> getAllPkIds() {
		List<Object> allPkids = new LinkedList<Object>();
		// 列表已选择服务端查询条件
		QueryBuilder qb = getListQueryBuilder();
		// An export type other than Filter, or Select without the Tpl model, matches neither
		// branch and the method returns an empty list.
		if ("Filter".equalsIgnoreCase(exportContext.getExportType())) {
			BeforeQueryPrimaryKeysEventArgs args = new BeforeQueryPrimaryKeysEventArgs(exportContext);
			args.setOrderby(qb.getOrderBys());
			args.setqFilters(qb.getFilters());
			UserExportPluginEngine.fireUserPluginEvent(exportStart,
					"beforeQueryPrimaryKeys", args);
			// The sort the plugin leaves in the args replaces the order held in the context, so
			// the context matches the order the ids are read in below.
			exportContext.setOrderBy(args.getOrderby());
			if (HRStringUtils.isNotEmpty(exportContext.getQueryEntityId())) {
				allPkids = getAllPkidsByQueryEntityId(args.getqFilters(), args.getOrderby());
			} else {
				try {
					// A limit of -1 is passed here, unlike reSortByList, which passes the
					// configured row cap.
					allPkids = QueryServiceHelper.queryPrimaryKeys(
							exportContext.getMainFormId(), args.getqFilters(), args.getOrderby(), -1);
				} catch (Throwable e) {
					// The provider class names are compared as strings, so only a provider whose
					// class is exactly ListDataProvider, or a missing provider, rethrows the
					// failure; any other provider class falls back to paging through the list.
					IListModel listModel = ((IListView) parentView).getListModel();
					IListDataProvider provider = listModel.getProvider();
					// Without a custom list data provider the exception is rethrown
					if (provider == null
							|| provider.getClass().toString().equals(ListDataProvider.class.toString())) {
						throw e;
					}
					// With a custom list data provider the ids are collected by paging through the list data
					log.warn("ExportListHelper.getAllPkIds() error:{}", e.getMessage());
					allPkids = getAllBillListPkId();
				}
			}
		} else if ("Select".equalsIgnoreCase(exportContext.getExportType())
				&& "Tpl".equalsIgnoreCase(exportContext.getExportModle())) {
			// The selected rows' keys are reordered to match the list; the elapsed time is
			// recorded in the export monitor under reSortByList, and reSortByList also records its
			// query and sort times separately.
			Object[] selectIdsArr = billList.getSelectedRows().getPrimaryKeyValues();
			long start = System.currentTimeMillis();
			allPkids = reSortByList(qb, selectIdsArr, billList.isSelectedAll());
			exportStart.getMonitor().addExpenseStatistics("reSortByList", System.currentTimeMillis() - start, true);
		}
		// Remove duplicate ids from the export result
		return allPkids.stream().distinct().collect(Collectors.toList());
	}

	/**
	 * Builds a query builder that carries the list's current filters and sort. The start of 0 and
	 * page size of 1 have no effect on its callers, because they read only getFilters and
	 * getOrderBys from it.
	 */
	public QueryBuilder getListQueryBuilder() {
		FilterContainer filterContainer = (FilterContainer) parentView.getControl("filtercontainerap");
		if (filterContainer != null) {
			filterContainer.refresh();
		}
		// The cast requires the parent view to be a list view; any other view fails here with a
		// ClassCastException.
		IListModel listModel = ((IListView) parentView).getListModel();
		//设置需要key字段，才能查询key值对应的集合
		listModel.setNeedKeyFields(true);
		//设置列表字段
		listModel.setListFields(billList.getListFields());
		IListDataProvider provider = listModel.getProvider();
		FilterParameter filterParameter = billList.generalFilterParameter();
		QueryBuilder qb = QueryBuilderFactory.createQueryBuilder(provider, 0, 1,
				provider.isCustomListDataProvider());
		qb.setFilters(filterParameter.getQFilters().toArray(new QFilter[0]));
		// A blank sort leaves the builder's own order in place.
		if (HRStringUtils.isNotBlank(filterParameter.getOrderBy())) {
			qb.setOrderBys(filterParameter.getOrderBy());
		}
		return qb;
	}

	/**
	 * 可以导出多数据的列表要重写，临时接口
	 * 代码覆盖率忽略
	 */
	@ExcludeFromJacocoGeneratedReport
	public List<Object> getAllPkIdsForNotCurrentList() {
		// Here the args are not given the list's filters or sort before the event fires, so the
		// query uses whatever filters and sort the user plugin sets.
		BeforeQueryPrimaryKeysEventArgs args = new BeforeQueryPrimaryKeysEventArgs(exportContext);
		UserExportPluginEngine.fireUserPluginEvent(exportStart, "beforeQueryPrimaryKeys",
				args);
		exportContext.setOrderBy(args.getOrderby());
		List<Object> allPkids;
		if (HRStringUtils.isNotEmpty(exportContext.getQueryEntityId())) {
			allPkids = getAllPkidsByQueryEntityId(args.getqFilters(), args.getOrderby());
		} else {
			allPkids = QueryServiceHelper.queryPrimaryKeys(exportContext.getMainFormId(),
					args.getqFilters(), args.getOrderby(), -1);
		}
		// Remove duplicate ids from the export result
		return allPkids.stream().distinct().collect(Collectors.toList());
	}

	/**
	 * 根据QueryEntityType加filters,orderby获取所有id
	 *
	 * @param filters
	 * @param orderBy
	 * @return 所有id
	 */
	private List<Object> getAllPkidsByQueryEntityId(QFilter[] filters, String orderBy) {
		// Reads only the id column, in the order the dataset returns it for orderBy. Duplicates
		// are kept here; callers remove them with distinct.
		List<Object> allPkids = new LinkedList<>();
		QueryEntityType entityType = (QueryEntityType) EntityMetadataCache
				.getDataEntityType(exportContext.getQueryEntityId());
		DataSet queryDataSet = entityType.getQueryDataSet("id", filters, orderBy);
		try {
			while (queryDataSet.hasNext()) {
				Row next = queryDataSet.next();
				Object id = next.get("id");
				allPkids.add(id);
			}
		} finally {
			queryDataSet.close();
		}
		return allPkids;

	}

	/**
	 * 按列表的过滤条件和排序条件对已选择的id重新排序
	 *
	 * @param qb           查询构造器
	 * @param selectIdsArr 所有已选择的id数组
	 * @param isSelectedAll 是否已选择了全部
	 * @return 按列表顺序
	 */
	private List<Object> reSortByList(QueryBuilder qb, Object[] selectIdsArr, boolean isSelectedAll) {
		// A single selected id needs no ordering and is returned without a query.
		if (selectIdsArr.length == 1) {
			return MethodUtil.arrayToList(selectIdsArr);
		}
		Map<String, String> customParameterFromCache = SystemParamServiceHelper
				.loadCustomParameterFromCache(new CustomParam());
		// Row cap for the main-form query. A missing or non-numeric setting falls back to
		// 10000000. The query-entity path does not use this cap.
		String maxExportDataSize = customParameterFromCache.get("EXPORT_MAX_EXPORT_DATA_SIZE");
		if (!HRStringUtils.isNumeric(maxExportDataSize)) {
			maxExportDataSize = String.valueOf(10000000);
		}

		// Adding the selected ids to the list's own filters makes the query return them in the
		// list's sort order. Selected ids that the current filters exclude are not returned.
		QFilter selectIdsQf = new QFilter("id", "in", selectIdsArr);
		List<QFilter> qFilters = MethodUtil.arrayToList(qb.getFilters());
		if (qFilters == null) {
			qFilters = new LinkedList<>();
		}
		qFilters.add(selectIdsQf);
		long start1 = System.currentTimeMillis();
		List<Object> allPkidsByOrder;
		if (HRStringUtils.isNotEmpty(exportContext.getQueryEntityId())) {
			allPkidsByOrder = getAllPkidsByQueryEntityId(qFilters.toArray(new QFilter[0]), qb.getOrderBys());
		} else {
			allPkidsByOrder = QueryServiceHelper.queryPrimaryKeys(exportContext.getMainFormId(),
					qFilters.toArray(new QFilter[0]), qb.getOrderBys(), Integer.parseInt(maxExportDataSize));
		}
		exportStart.getMonitor().addExpenseStatistics("reSortByList_query", System.currentTimeMillis() - start1, true);
		// When everything is selected and the query returned as many ids as were selected, the
		// query result already holds the selection in list order and is returned as it is.
		if (isSelectedAll && selectIdsArr.length == allPkidsByOrder.size()) {
			return allPkidsByOrder;
		}

		// Maps each id to its position in the list-ordered result; for example, [7, 3, 9] gives
		// 7→0, 3→1 and 9→2.
		AtomicInteger index = new AtomicInteger();
		HashMap<Object, Integer> map = Maps.newHashMapWithExpectedSize(allPkidsByOrder.size());
		allPkidsByOrder.forEach(id -> {
			map.put(id, index.get());
			index.getAndIncrement();
		});

		List<Object> selectedIds = new ArrayList<>(selectIdsArr.length);
		Collections.addAll(selectedIds, selectIdsArr);

		long start2 = System.currentTimeMillis();
		// The sort orders ids by list position, ascending, because subtracting both positions from
		// the size cancels out. For example, with n = 5 and positions 0 and 3, the values become 5
		// and 2, and 2 - 5 = -3 puts position 0 first. Ids missing from the query result go after
		// all the found ones and are ordered among themselves by hash code.
		selectedIds.sort((o1, o2) -> {
			Integer io1 = map.get(o1);
			Integer io2 = map.get(o2);
			if (io1 == null && io2 == null) {
				return Integer.compare(o1.hashCode(), o2.hashCode());
			}
			if (io1 == null) {
				return 1;
			}
			if (io2 == null) {
				return -1;
			}
			io1 = selectedIds.size() - io1;
			io2 = selectedIds.size() - io2;
			return io2 - io1;
		});
		exportStart.getMonitor().addExpenseStatistics("reSortByList_order", System.currentTimeMillis() - start2, true);
		return selectedIds;
	}

	/**
	 * Reads the ids through the list itself in pages of DataFlowSuggester.maxBatchSize rows and
	 * stops at the first empty page. For example, with a batch size of 1000 and 2500 rows, it
	 * reads pages starting at 0, 1000 and 2000, and then stops on the empty page at 3000.
	 */
	private List<Object> getAllBillListPkId() {
		List<Object> allPkids = new LinkedList<>();
		int startIndex = 0;
		while (true) {
			QueryResult queryResult = billList.queryBatchData(startIndex, DataFlowSuggester.maxBatchSize);
			startIndex += DataFlowSuggester.maxBatchSize;
			if (queryResult.getCollection().size() == 0) {
				break;
			}
			for (DynamicObject dy : queryResult.getCollection()) {
				Object pkValue = dy.getPkValue();
				allPkids.add(pkValue);
			}
		}
		return allPkids;
	}
}
