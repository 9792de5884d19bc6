// Stand-in for the platform's ExtEntityItemTypes (the no-code field type names of runtime properties).
package kd.bos.nocode.ext;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class ExtEntityItemTypes {

    public static String getFieldType(IDataEntityProperty property) {
        throw new UnsupportedOperationException("ExtEntityItemTypes.getFieldType");
    }
}
