// Stand-in for the platform's QueryServiceHelper: queries over the entities of the state.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.State;

public class QueryServiceHelper {

    /** The platform's own entities kept in lists of the state; any other name is a form's records. */
    public static final Map<String, String> LISTS = Map.of("bos_user", "users", "bos_adminorg", "orgs",
            "bos_org", "orgs", "bos_nocode_rule", "rules");

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        DynamicObjectCollection result = new DynamicObjectCollection();
        rows(entityName, filters).forEach(row -> {
            DynamicObject dataEntity = new DynamicObject(type);
            Arrays.stream(selectFields.split(",")).map(String::trim).forEach(f -> dataEntity.set(f, row.get(f)));
            result.add(dataEntity);
        });
        return result;
    }

    public static boolean exists(String entityName, Object pk) {
        return !rows(entityName, new QFilter("id", "=", pk).toArray()).isEmpty();
    }

    /**
     * In this stub orderBys is ignored and keys come in the state's list order, unlike the
     * platform, which sorts by it.
     */
    public static List<Object> queryPrimaryKeys(String entityName, QFilter[] filters, String orderBys, int top) {
        return rows(entityName, filters).stream().limit(top < 0 ? Long.MAX_VALUE : top)
                .map(r -> r.getString("id").matches("\\d+") ? (Object) r.getLong("id") : r.getString("id"))
                .collect(Collectors.toList());
    }

    private static List<JSONObject> rows(String entityName, QFilter[] filters) {
        Stream<Object> rows = LISTS.containsKey(entityName) ? State.list(LISTS.get(entityName)).stream()
                : State.records(State.form(entityName)).stream();
        return rows.map(r -> (JSONObject) r)
                .filter(r -> filters == null || Arrays.stream(filters).allMatch(f -> matches(f, r)))
                .collect(Collectors.toList());
    }

    /** "=", "in" and "like" ("%text%") compare values as text. */
    private static boolean matches(QFilter filter, JSONObject row) {
        String value = row.getString(filter.getProperty());
        Object expected = filter.getValue();
        switch (filter.getCP().toLowerCase()) {
            case "=":
                return String.valueOf(expected).equals(value);
            case "in":
                Collection<?> values = expected instanceof Collection ? (Collection<?>) expected : Arrays.asList((Object[]) expected);
                return values.stream().anyMatch(v -> String.valueOf(v).equals(value));
            case "like":
                // Every % is removed here and the rest matched anywhere, so "ab%" also finds
                // "xab", unlike SQL LIKE, which needs a prefix.
                return value != null && value.contains(String.valueOf(expected).replace("%", ""));
            default:
                // Only =, in and like work in this stub, unlike the platform's ORM, which also
                // compares with operators such as >.
                throw new UnsupportedOperationException("QFilter " + filter.getCP());
        }
    }
}
