// Stand-in for the platform's DeleteServiceHelper: deletes rows of platform entities from their lists of the state.
package kd.bos.servicehelper.operation;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.standin.State;

public class DeleteServiceHelper {
    /** Deletes the rows the filters find; the count deleted. */
    public static int delete(String entityName, QFilter[] filters) {
        List<Object> ids = QueryServiceHelper.query(entityName, "id", filters).stream().map(o -> o.getString("id"))
                .collect(Collectors.toList());
        return delete(entityName, ids);
    }

    public static void delete(MainEntityType entityType, Object[] pks) {
        delete(entityType.getName(), Arrays.stream(pks).map(String::valueOf).collect(Collectors.toList()));
    }

    private static int delete(String entityName, List<Object> ids) {
        int size = State.list(QueryServiceHelper.LISTS.get(entityName)).size();
        State.list(QueryServiceHelper.LISTS.get(entityName)).removeIf(r -> ids.contains(((JSONObject) r).getString("id")));
        return size - State.list(QueryServiceHelper.LISTS.get(entityName)).size();
    }
}
