/*
 * Stand-in for the host platform's metadata service: the entity types registered in
 * EntityMetadataCache. An entity that was never registered is an error, as in the host.
 */
package kd.bos.servicehelper;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;

public class MetadataServiceHelper {
    public static MainEntityType getDataEntityType(String entityNumber) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
        if (type == null) {
            throw new KDBizException("Entity not found: " + entityNumber);
        }
        return type;
    }
}
