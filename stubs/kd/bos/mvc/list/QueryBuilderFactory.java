/*
 * Stand-in for the host platform's query builder factory.
 */
package kd.bos.mvc.list;

import kd.bos.entity.list.IListDataProvider;
import kd.bos.entity.list.QueryBuilder;

public class QueryBuilderFactory {
    public static QueryBuilder createQueryBuilder(IListDataProvider provider, int start, int pageSize, boolean isCustom) {
        return new QueryBuilder();
    }
}
