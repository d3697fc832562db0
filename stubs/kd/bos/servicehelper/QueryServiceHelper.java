/*
 * Stand-in for the host platform's query service, over the in-memory store of ORM. A top of -1
 * reads every row.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static List<Object> queryPrimaryKeys(String entityName, QFilter[] filters, String orderBy, int top) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject row : ORM.create().query(entityName, "id", filters, orderBy, 0, top)) {
            ids.add(row.getPkValue());
        }
        return ids;
    }

    public static DynamicObjectCollection query(String algoKey, String entityName, String fields, QFilter[] filters, String orderBy, int top) {
        return ORM.create().query(entityName, fields, filters, orderBy, 0, top);
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String fields, QFilter[] filters, String orderBy) {
        return new DataSet(fields, query(algoKey, entityName, fields, filters, orderBy, -1));
    }
}
