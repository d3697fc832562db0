/*
 * Stand-in for the host platform's standard list data provider: rows are keyed by "id".
 */
package kd.bos.mvc.list;

import java.util.Collections;
import java.util.List;

import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.IListDataProvider;

public class ListDataProvider implements IListDataProvider {
    @Override
    public List<ListField> getPKFields() {
        return Collections.singletonList(new ListField("id", "id"));
    }

    @Override
    public boolean isCustomListDataProvider() {
        return false;
    }
}
