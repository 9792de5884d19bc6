// Stand-in for the platform's kd.bos.util.ExceptionUtils.
package kd.bos.util;

public class ExceptionUtils {
    public static String getExceptionStackTraceMessage(Throwable e) {
        return org.apache.commons.lang3.exception.ExceptionUtils.getStackTrace(e);
    }
}
