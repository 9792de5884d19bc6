// Stand-in for the platform's MetadataDao.
package kd.bos.metadata.dao;

import java.util.Map;

import kd.bos.metadata.AbstractMetadata;

public class MetadataDao {

    public static Map<String, Object> loadDesignerMetadata(String id) {
        throw new UnsupportedOperationException("MetadataDao.loadDesignerMetadata");
    }

    public static Map<String, Object> loadDesignerMetadata(String id, String lang) {
        throw new UnsupportedOperationException("MetadataDao.loadDesignerMetadata");
    }

    public static String getAppIdByFormId(String formId) {
        throw new UnsupportedOperationException("MetadataDao.getAppIdByFormId");
    }

    public static AbstractMetadata readMeta(String id, MetaCategory category) {
        throw new UnsupportedOperationException("MetadataDao.readMeta");
    }
}
