// Stand-in for the platform's SerializationUtils (JSON through fastjson).
package kd.bos.dataentity.serialization;

import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class SerializationUtils {

    public static String toJsonString(Object obj) {
        return JSON.toJSONString(obj, SerializerFeature.DisableCircularReferenceDetect);
    }

    public static <T> T fromJsonString(String jsonString, Class<T> cls) {
        return JSON.parseObject(jsonString, cls);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> fromJsonStringToList(String jsonString, Class<?> cls) {
        return (List<T>) JSON.parseArray(jsonString, cls);
    }
}
