// Stand-in for the platform's ListConfigUtils.
package kd.bos.nocode.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.nocode.ext.metadata.entity.helper.DispProp;
import kd.bos.standin.State;

public class ListConfigUtils {

    /** The platform's fields of every record (the state's "refBillExtraFields") as display properties. */
    public static void addExtraFieldsForRefBill(String billEntityId, JSONArray data) {
        for (Object o : State.list("refBillExtraFields")) {
            DispProp prop = new DispProp();
            prop.setProperyKey(((JSONObject) o).getString("key"));
            prop.setPropertyCaption(((JSONObject) o).getString("name"));
            data.add(prop);
        }
    }

    public static List<Map<String, Object>> getWfUserApproverListConfig() {
        return columns("number", "工号", "name", "姓名");
    }

    public static List<Map<String, Object>> getWfOrgApproverListConfig() {
        return columns("number", "编码", "name", "名称");
    }

    public static List<Map<String, Object>> getWfAppRoleApproverListConfig() {
        return columns("roleName", "角色名称", "roleDesc", "角色描述");
    }

    public static List<Map<String, Object>> getWfNodeApproverListConfig() {
        return columns("fieldName", "字段", "fieldType", "字段类型");
    }

    public static Map<String, IDataEntityProperty> getDirectFields(String formNumber) {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        EntityMetadataCache.getDataEntityType(formNumber).getProperties().stream().filter(p -> !(p.getParent() instanceof EntryType))
                .forEach(p -> fields.put(p.getName(), p));
        return fields;
    }

    // The columns of a participant picker's list, as key and caption pairs.
    private static List<Map<String, Object>> columns(String... keysAndNames) {
        List<Map<String, Object>> columns = new ArrayList<>();
        for (int i = 0; i < keysAndNames.length; i += 2) {
            columns.add(Map.of("key", keysAndNames[i], "name", keysAndNames[i + 1]));
        }
        return columns;
    }
}
