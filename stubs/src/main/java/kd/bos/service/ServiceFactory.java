// Stand-in for the platform's kd.bos.service.ServiceFactory: a small registry of service instances.
package kd.bos.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.log.api.ILogService;
import kd.bos.log.api.LogServiceImpl;
import kd.bos.nocode.NoCodeRuntimeService;
import kd.bos.nocode.NoCodeRuntimeServiceImpl;
import kd.bos.service.metadata.MetadataLogService;
import kd.bos.service.metadata.MetadataLogServiceImpl;

public class ServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    static {
        register(NoCodeRuntimeService.class, new NoCodeRuntimeServiceImpl());
        register(ILogService.class, new LogServiceImpl());
        register(MetadataLogService.class, new MetadataLogServiceImpl());
    }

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
