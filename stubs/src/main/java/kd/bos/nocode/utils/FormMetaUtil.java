// Stand-in for the platform's FormMetaUtil.
package kd.bos.nocode.utils;

public class FormMetaUtil {

    public static String getFormNumberById(String id) {
        throw new UnsupportedOperationException("FormMetaUtil.getFormNumberById");
    }

    public static String genIdUrlFriendly() {
        throw new UnsupportedOperationException("FormMetaUtil.genIdUrlFriendly");
    }
}
