// Stand-in for the platform's DispatchApiServiceHelper: calls a method of the service registered under its name in the no-code ServiceFactory.
package kd.bos.nocode.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DispatchApiServiceHelper {

    public static Object invokeApiService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        Object service = ServiceFactory.getService(serviceName);
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == params.length) {
                try {
                    return method.invoke(service, params);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new UnsupportedOperationException("DispatchApiServiceHelper.invokeApiService " + serviceName + "." + methodName);
    }
}
