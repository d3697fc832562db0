/*
 * Stand-in for the host platform's list data provider interface.
 */
package kd.bos.entity.list;

import java.util.List;

import kd.bos.entity.datamodel.ListField;

public interface IListDataProvider {
    List<ListField> getPKFields();

    boolean isCustomListDataProvider();
}
