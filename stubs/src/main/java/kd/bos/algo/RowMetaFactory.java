// Stand-in for the platform's RowMetaFactory.
package kd.bos.algo;

public class RowMetaFactory {
    public static RowMeta createRowMeta(String[] fieldNames, DataType[] dataTypes) {
        if (fieldNames.length != dataTypes.length) {
            throw new IllegalArgumentException("fieldNames and dataTypes differ in length");
        }
        return new RowMeta(fieldNames);
    }
}
