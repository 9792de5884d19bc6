// Stand-in for the platform's DeleteServiceHelper.
package kd.bos.servicehelper.operation;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {
    public static int delete(String entityName, QFilter[] filters) {
        throw new UnsupportedOperationException("DeleteServiceHelper.delete");
    }

    public static void delete(MainEntityType entityType, Object[] pks) {
        throw new UnsupportedOperationException("DeleteServiceHelper.delete");
    }
}
