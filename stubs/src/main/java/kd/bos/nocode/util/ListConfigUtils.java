// Stand-in for the platform's ListConfigUtils.
package kd.bos.nocode.util;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class ListConfigUtils {

    public static void addExtraFieldsForRefBill(String billEntityId, JSONArray data) {
        throw new UnsupportedOperationException("ListConfigUtils.addExtraFieldsForRefBill");
    }

    public static List<Map<String, Object>> getWfUserApproverListConfig() {
        throw new UnsupportedOperationException("ListConfigUtils.getWfUserApproverListConfig");
    }

    public static List<Map<String, Object>> getWfOrgApproverListConfig() {
        throw new UnsupportedOperationException("ListConfigUtils.getWfOrgApproverListConfig");
    }

    public static List<Map<String, Object>> getWfAppRoleApproverListConfig() {
        throw new UnsupportedOperationException("ListConfigUtils.getWfAppRoleApproverListConfig");
    }

    public static List<Map<String, Object>> getWfNodeApproverListConfig() {
        throw new UnsupportedOperationException("ListConfigUtils.getWfNodeApproverListConfig");
    }

    public static Map<String, IDataEntityProperty> getDirectFields(String formNumber) {
        throw new UnsupportedOperationException("ListConfigUtils.getDirectFields");
    }
}
