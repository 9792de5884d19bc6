// Stand-in for the platform's no-code ServiceFactory (services looked up by the simple name of the type they are registered under).
package kd.bos.nocode.servicehelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.nocode.mservice.NoCodeDefValueCalculatorService;
import kd.bos.nocode.mservice.NoCodeDefValueCalculatorServiceImpl;
import kd.bos.nocode.mservice.NoCodeDesignMetadataService;
import kd.bos.nocode.mservice.NoCodeDesignMetadataServiceImpl;
import kd.bos.nocode.mservice.NoCodeRuleService;
import kd.bos.nocode.mservice.NoCodeRuleServiceImpl;
import kd.bos.nocode.restapi.RestApiWrap;
import kd.bos.nocode.wf.NoCodeWfRecordApiService;
import kd.bos.nocode.wf.NoCodeWfRecordApiServiceImpl;

public class ServiceFactory {
    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    static {
        register(NoCodeWfRecordApiService.class, new NoCodeWfRecordApiServiceImpl());
        register(NoCodeDefValueCalculatorService.class, new NoCodeDefValueCalculatorServiceImpl());
        register(RestApiWrap.class, new RestApiWrap());
        register(NoCodeDesignMetadataService.class, new NoCodeDesignMetadataServiceImpl());
        register(NoCodeRuleService.class, new NoCodeRuleServiceImpl());
    }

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
