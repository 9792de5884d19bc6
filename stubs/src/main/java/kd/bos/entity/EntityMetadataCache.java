// Stand-in for the platform's EntityMetadataCache.
package kd.bos.entity;

import java.util.Map;

import kd.bos.entity.operate.Operations;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String number) {
        throw new UnsupportedOperationException("EntityMetadataCache.getDataEntityType");
    }

    public static MainEntityType getDataEntityTypeById(String id) {
        throw new UnsupportedOperationException("EntityMetadataCache.getDataEntityTypeById");
    }

    public static Operations getDataEntityOperations(String entityNumber) {
        throw new UnsupportedOperationException("EntityMetadataCache.getDataEntityOperations");
    }

    public static Map<String, Object> getDataEntityOperate(String entityNumber, String operationKey) {
        throw new UnsupportedOperationException("EntityMetadataCache.getDataEntityOperate");
    }
}
