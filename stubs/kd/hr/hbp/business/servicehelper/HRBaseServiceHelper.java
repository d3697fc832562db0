/*
 * Stand-in for the HR base platform's data service of one entity, over the in-memory store of ORM.
 */
package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters, String orderBy) {
        return ORM.create().query(entityName, selectFields, filters, orderBy, 0, -1);
    }

    /**
     * The stored row with this id, or null.
     */
    public DynamicObject queryOne(Object pk) {
        return ORM.create().query(entityName, null, new QFilter[] {new QFilter("id", "=", pk)}, null, 0, 1)
            .stream().findFirst().orElse(null);
    }

    public void saveOne(DynamicObject row) {
        ORM.create().save(entityName, row);
    }
}
