// Stand-in for the platform's CommonConstants.
package kd.bos.nocode.constant;

public class CommonConstants {

    public static final String USER_DESC = "人员";
    public static final String ORG_DESC = "部门";
    public static final String ORG_MANAGER_DESC = "部门负责人";
    public static final String APP_ROLE_DESC = "角色";

    // Whether a designer element type is one that the platform does not implement as a dynamic object field.
    public static boolean isNonImplElement(String elementTypeId) {
        throw new UnsupportedOperationException("CommonConstants.isNonImplElement");
    }
}
