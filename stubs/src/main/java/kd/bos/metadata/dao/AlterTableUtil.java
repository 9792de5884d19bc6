// Stand-in for the platform's AlterTableUtil.
package kd.bos.metadata.dao;

import kd.bos.dataentity.metadata.database.DbMetadataTable;

public class AlterTableUtil {

    public static DbMetadataTable getTableSchema(String dbRouteKey, String tableName, boolean loadIndex) {
        throw new UnsupportedOperationException("AlterTableUtil.getTableSchema");
    }
}
