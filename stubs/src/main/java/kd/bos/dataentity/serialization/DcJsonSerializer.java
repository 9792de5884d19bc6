// Stand-in for the platform's DcJsonSerializer (maps carrying "_Type_" to objects, through fastjson).
package kd.bos.dataentity.serialization;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DcJsonSerializer {

    private static final String TYPE_KEY = "_Type_";

    private final List<IDataEntityType> dataEntityTypes;
    private final DcBinder binder = new DcBinder();

    public DcJsonSerializer(List<IDataEntityType> dataEntityTypes) {
        this.dataEntityTypes = dataEntityTypes;
    }

    public DcBinder getBinder() {
        return binder;
    }

    public Object deserializeFromMap(Map<String, Object> map, Object dataEntity) {
        if (map == null) {
            return null;
        }
        if (dataEntity != null) {
            throw new UnsupportedOperationException("DcJsonSerializer.deserializeFromMap into an existing object");
        }
        Object typeName = map.get(TYPE_KEY);
        IDataEntityType type = dataEntityTypes.stream()
                .filter(t -> t.getName().equals(typeName))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown " + TYPE_KEY + ": " + typeName));
        // The type's instance only tells the Java class; fastjson fills a fresh one by property names.
        return JSON.toJavaObject(new JSONObject(map), type.createInstance().getClass());
    }
}
