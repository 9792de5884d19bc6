// Stand-in for the platform's RowMeta (column names and types of a DataSet).
package kd.bos.algo;

import java.util.Arrays;

public class RowMeta {
    private final String[] fieldNames;

    RowMeta(String[] fieldNames) {
        this.fieldNames = fieldNames.clone();
    }

    int getFieldIndex(String fieldName) {
        int idx = Arrays.asList(fieldNames).indexOf(fieldName);
        if (idx < 0) {
            throw new IllegalArgumentException("unknown field: " + fieldName);
        }
        return idx;
    }
}
