// Stand-in for the platform's no-code ServiceFactory (services looked up by their interface's simple name).
package kd.bos.nocode.servicehelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceFactory {
    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    public static <T> void register(Class<T> type, T service) {
        SERVICES.put(type.getSimpleName(), service);
    }

    public static Object getService(String serviceName) {
        Object service = SERVICES.get(serviceName);
        if (service == null) {
            throw new UnsupportedOperationException("ServiceFactory.getService(" + serviceName + ")");
        }
        return service;
    }
}
