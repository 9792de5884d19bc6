// Stand-in for the platform's kd.bos.service.ServiceFactory: a small registry of service instances.
package kd.bos.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    public static <T> T getService(Class<T> serviceClass) {
        Object service = SERVICES.get(serviceClass);
        if (service == null) {
            throw new UnsupportedOperationException("ServiceFactory.getService(" + serviceClass.getName() + ")");
        }
        return serviceClass.cast(service);
    }

    public static <T> void register(Class<T> serviceClass, T service) {
        SERVICES.put(serviceClass, service);
    }
}
