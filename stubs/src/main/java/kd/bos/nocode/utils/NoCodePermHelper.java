// Stand-in for the platform's NoCodePermHelper.
package kd.bos.nocode.utils;

import java.util.Set;

public class NoCodePermHelper {

    public static boolean checkFuncPermInNoCode(FuncPermItemEnum item, String appId, String formId) {
        throw new UnsupportedOperationException("NoCodePermHelper.checkFuncPermInNoCode");
    }

    public static boolean checkDataPermInNoCode(String appId, String formId, Object pkId) {
        throw new UnsupportedOperationException("NoCodePermHelper.checkDataPermInNoCode");
    }

    public static boolean isShare(String appId, String formId, String shareId) {
        throw new UnsupportedOperationException("NoCodePermHelper.isShare");
    }

    public static boolean isViewShare(String shareId) {
        throw new UnsupportedOperationException("NoCodePermHelper.isViewShare");
    }

    public static boolean isAddShare(String shareId) {
        throw new UnsupportedOperationException("NoCodePermHelper.isAddShare");
    }

    public static Set<String> getNoViewFieldPermSet(String appId, String formId) {
        throw new UnsupportedOperationException("NoCodePermHelper.getNoViewFieldPermSet");
    }

    public static void verifyManage(String bizappId) {
        throw new UnsupportedOperationException("NoCodePermHelper.verifyManage");
    }

    public static String getRoleName(String name) {
        throw new UnsupportedOperationException("NoCodePermHelper.getRoleName");
    }
}
