// Stand-in for the platform's DbMetadataTable (a table schema: its columns by name).
package kd.bos.dataentity.metadata.database;

import java.util.LinkedHashMap;
import java.util.Map;

public class DbMetadataTable {

    private final Map<String, Object> columns = new LinkedHashMap<>();

    public Map<String, Object> getColumns() {
        return columns;
    }
}
