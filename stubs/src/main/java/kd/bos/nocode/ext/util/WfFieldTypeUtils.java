// Stand-in for the platform's WfFieldTypeUtils: checks on process variable data types.
package kd.bos.nocode.ext.util;

public class WfFieldTypeUtils {

    public static boolean isRefBill(String dataType) {
        return "refbill".equalsIgnoreCase(dataType);
    }
}
