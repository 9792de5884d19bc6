// Stand-in for the platform's kd.bos.util.StringUtils.
package kd.bos.util;

public class StringUtils {
    public static boolean isNumeric(String str) {
        return org.apache.commons.lang3.StringUtils.isNumeric(str);
    }
}
