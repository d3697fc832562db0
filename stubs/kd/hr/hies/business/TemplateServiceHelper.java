/*
 * Stand-in for the sibling import/export module's template service, over the store's
 * "hies_diaetplconf" template rows. A full template is the row of source "full".
 */
package kd.hr.hies.business;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TemplateServiceHelper {
    private static final String TEMPLATE = "hies_diaetplconf";

    /**
     * The entities that the template relates to its main entity ("entityrelation" rows).
     */
    public static Set<String> getRelationEntitys(Long tplPkId) {
        Set<String> entities = new HashSet<>();
        DynamicObject tpl = new HRBaseServiceHelper(TEMPLATE).queryOne(tplPkId);
        if (tpl != null) {
            tpl.getDynamicObjectCollection("entityrelation").forEach(relation -> entities.add(relation.getString("rentity.id")));
        }
        return entities;
    }

    /**
     * The stand-in's templates are not split by app, so appNumber is not read.
     */
    public static DynamicObject getFullTemplate(String entityNumber, String appNumber, String tmpltype) {
        QFilter[] filters = {new QFilter("entity.number", "=", entityNumber), new QFilter("tmpltype", "=", tmpltype),
            new QFilter("source", "=", "full")};
        return ORM.create().query(TEMPLATE, null, filters, null, 0, 1).stream().findFirst().orElse(null);
    }
}
