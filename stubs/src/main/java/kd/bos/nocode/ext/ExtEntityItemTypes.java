// Stand-in for the platform's ExtEntityItemTypes (the no-code field type names of runtime properties).
package kd.bos.nocode.ext;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class ExtEntityItemTypes {

    /** The designer type of the field the property stands for, or null. */
    public static String getFieldType(IDataEntityProperty property) {
        return property instanceof DynamicProperty ? ((DynamicProperty) property).getType() : null;
    }
}
