/*
 * Stand-in for the host platform's list model interface.
 */
package kd.bos.entity.datamodel;

import java.util.List;

import kd.bos.entity.list.IListDataProvider;

public interface IListModel {
    IListDataProvider getProvider();

    void setNeedKeyFields(boolean needKeyFields);

    void setListFields(List<ListField> listFields);
}
