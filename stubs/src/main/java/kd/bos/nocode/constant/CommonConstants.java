// Stand-in for the platform's CommonConstants.
package kd.bos.nocode.constant;

import com.alibaba.fastjson.JSONObject;

import kd.bos.standin.State;

public class CommonConstants {

    public static final String USER_DESC = "人员";
    public static final String ORG_DESC = "部门";
    public static final String ORG_MANAGER_DESC = "部门负责人";
    public static final String APP_ROLE_DESC = "角色";

    // Whether a designer element type is one that the platform does not implement as a dynamic object field.
    // (the state's domain model marks them "nonImpl")
    public static boolean isNonImplElement(String elementTypeId) {
        return State.obj(State.root(), "domainModel").getJSONArray("categories").stream()
                .flatMap(c -> ((JSONObject) c).getJSONArray("elementTypes").stream()).map(e -> (JSONObject) e)
                .anyMatch(e -> e.getString("id").equals(elementTypeId) && e.getBooleanValue("nonImpl"));
    }
}
