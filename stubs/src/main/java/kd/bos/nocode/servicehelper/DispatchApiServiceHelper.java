// Stand-in for the platform's DispatchApiServiceHelper.
package kd.bos.nocode.servicehelper;

public class DispatchApiServiceHelper {

    public static Object invokeApiService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        throw new UnsupportedOperationException("DispatchApiServiceHelper.invokeApiService");
    }
}
