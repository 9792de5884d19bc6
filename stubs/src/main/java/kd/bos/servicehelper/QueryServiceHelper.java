// Stand-in for the platform's QueryServiceHelper.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        throw new UnsupportedOperationException("QueryServiceHelper.query");
    }

    public static boolean exists(String entityName, Object pk) {
        throw new UnsupportedOperationException("QueryServiceHelper.exists");
    }

    public static List<Object> queryPrimaryKeys(String entityName, QFilter[] filters, String orderBys, int top) {
        throw new UnsupportedOperationException("QueryServiceHelper.queryPrimaryKeys");
    }
}
