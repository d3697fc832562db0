/*
 * Stand-in for the host platform's query entity: a query over one main entity of the store, whose
 * fields are that entity's properties (dotted names reach into referenced rows).
 */
package kd.bos.entity;

import kd.bos.algo.DataSet;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class QueryEntityType extends MainEntityType {
    private final String mainEntityNumber;

    public QueryEntityType(String name, String mainEntityNumber) {
        super(name);
        this.mainEntityNumber = mainEntityNumber;
    }

    public String getMainEntityNumber() {
        return mainEntityNumber;
    }

    public DataSet getQueryDataSet(String selectFields, QFilter[] filters, String orderBy) {
        return new DataSet(selectFields, ORM.create().query(mainEntityNumber, selectFields, filters, orderBy, 0, -1));
    }
}
