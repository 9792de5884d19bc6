// Stand-in for the platform's BusinessDataServiceHelper.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;

public class BusinessDataServiceHelper {
    public static DynamicObject loadSingle(Object pk, String entityName) {
        throw new UnsupportedOperationException("BusinessDataServiceHelper.loadSingle");
    }
}
