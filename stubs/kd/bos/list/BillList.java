/*
 * Stand-in for the host platform's list control: bound to an entity of the store, with its list
 * fields, the current filter and sort, the ticked rows and a list model. queryBatchData reads one
 * page of the list from the store: the id and the list fields, filtered and sorted as the list is.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.QueryResult;
import kd.bos.form.control.Control;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.mvc.list.ListModel;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class BillList extends Control implements Cloneable {
    private final String entityId;
    private final List<ListField> listFields;
    private FilterParameter filterParameter = new FilterParameter(new ArrayList<>(), null);
    private ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private boolean selectedAll;
    private IListModel listModel = createListModel();

    public BillList(String key, String entityId, List<ListField> listFields) {
        super(key);
        this.entityId = entityId;
        this.listFields = listFields;
    }

    public String getEntityId() {
        return entityId;
    }

    public List<ListField> getListFields() {
        return listFields;
    }

    public void setFilterParameter(FilterParameter filterParameter) {
        this.filterParameter = filterParameter;
    }

    public FilterParameter generalFilterParameter() {
        return new FilterParameter(filterParameter.getQFilters(), filterParameter.getOrderBy());
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    public void setSelectedRows(ListSelectedRowCollection selectedRows) {
        this.selectedRows = selectedRows;
    }

    public boolean isSelectedAll() {
        return selectedAll;
    }

    public void setSelectedAll(boolean selectedAll) {
        this.selectedAll = selectedAll;
    }

    public IListModel getListModel() {
        return listModel;
    }

    public QueryResult queryBatchData(int start, int size) {
        StringBuilder fields = new StringBuilder("id");
        listFields.forEach(field -> fields.append(',').append(field.getFieldName()));
        return new QueryResult(ORM.create().query(entityId, fields.toString(),
            filterParameter.getQFilters().toArray(new QFilter[0]), filterParameter.getOrderBy(), start, size));
    }

    private IListModel createListModel() {
        return new ListModel(new ListDataProvider());
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
