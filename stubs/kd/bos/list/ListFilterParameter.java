/*
 * Stand-in for the host platform's filter handed to a list page when it opens.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class ListFilterParameter {
    private List<QFilter> qFilters = new ArrayList<>();
    private QFilter filter;
    private String orderBy;

    public ListFilterParameter() {
    }

    public ListFilterParameter(List<QFilter> qFilters, String orderBy) {
        this.qFilters = qFilters;
        this.orderBy = orderBy;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public QFilter getFilter() {
        return filter;
    }

    public void setFilter(QFilter filter) {
        this.filter = filter;
    }

    public String getOrderBy() {
        return orderBy;
    }
}
