// Stand-in for the platform's NcErrorUtil.
package kd.bos.nocode.utils;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class NcErrorUtil {

    public static String getStackTrace(Throwable e) {
        return ExceptionUtils.getStackTrace(e);
    }
}
