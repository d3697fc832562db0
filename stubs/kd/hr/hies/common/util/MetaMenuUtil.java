/*
 * Stand-in for the sibling import/export module's metadata helpers, over the entity types
 * registered in EntityMetadataCache. A query entity's form is a "QueryListModel", and it reaches
 * the main entity it queries.
 */
package kd.hr.hies.common.util;

import java.util.HashSet;
import java.util.Set;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.QueryEntityType;

public class MetaMenuUtil {
    public static String getModelType(String formNumber) {
        return EntityMetadataCache.getDataEntityType(formNumber) instanceof QueryEntityType ? "QueryListModel" : "BillFormModel";
    }

    /**
     * The entity itself and, for a query entity, the main entity it queries.
     */
    public static Set<String> getAllEntityNumber(String entityNumber) {
        Set<String> numbers = new HashSet<>();
        numbers.add(entityNumber);
        numbers.addAll(getQueryEntityNumbers(entityNumber));
        return numbers;
    }

    public static Set<String> getAllEntityNumber(Set<String> entityNumbers) {
        Set<String> numbers = new HashSet<>();
        entityNumbers.forEach(number -> numbers.addAll(getAllEntityNumber(number)));
        return numbers;
    }

    /**
     * The entities a query entity queries; none for any other entity.
     */
    public static Set<String> getQueryEntityNumbers(String entityNumber) {
        Set<String> numbers = new HashSet<>();
        if (EntityMetadataCache.getDataEntityType(entityNumber) instanceof QueryEntityType) {
            numbers.add(((QueryEntityType) EntityMetadataCache.getDataEntityType(entityNumber)).getMainEntityNumber());
        }
        return numbers;
    }
}
