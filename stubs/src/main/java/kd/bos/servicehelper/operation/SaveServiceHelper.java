// Stand-in for the platform's SaveServiceHelper.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] dataEntities) {
        throw new UnsupportedOperationException("SaveServiceHelper.save");
    }
}
