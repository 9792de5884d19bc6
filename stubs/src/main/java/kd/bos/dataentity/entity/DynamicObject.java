// Stand-in for the platform's DynamicObject (a record of values by property name).
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicObject {

    private final IDataEntityType dataEntityType;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(IDataEntityType dataEntityType) {
        this.dataEntityType = dataEntityType;
    }

    public IDataEntityType getDataEntityType() {
        return dataEntityType;
    }

    /**
     * Any name gives its stored value or null here; the platform's DynamicObject throws for a name
     * its type lacks.
     */
    public Object get(String name) {
        return values.get(name);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = values.get(name);
        return value == null ? null : value.toString();
    }

    public Object getPkValue() {
        return values.get(dataEntityType.getPrimaryKey().getName());
    }
}
