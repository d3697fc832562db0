/*
 * Stand-in for the host platform's list model: its data provider and what the list asks of it.
 */
package kd.bos.mvc.list;

import java.util.List;

import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.IListDataProvider;

public class ListModel implements IListModel {
    private final IListDataProvider provider;
    private boolean needKeyFields;
    private List<ListField> listFields;

    public ListModel(IListDataProvider provider) {
        this.provider = provider;
    }

    @Override
    public IListDataProvider getProvider() {
        return provider;
    }

    @Override
    public void setNeedKeyFields(boolean needKeyFields) {
        this.needKeyFields = needKeyFields;
    }

    @Override
    public void setListFields(List<ListField> listFields) {
        this.listFields = listFields;
    }
}
