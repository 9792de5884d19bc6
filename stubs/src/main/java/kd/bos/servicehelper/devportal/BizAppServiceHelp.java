// Stand-in for the platform's BizAppServiceHelp.
package kd.bos.servicehelper.devportal;

public class BizAppServiceHelp {
    public static String getAppIdByAppNumber(String appNumber) {
        throw new UnsupportedOperationException("BizAppServiceHelp.getAppIdByAppNumber");
    }
}
