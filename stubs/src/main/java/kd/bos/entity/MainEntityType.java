// Stand-in for the platform's MainEntityType (a runtime entity type: name, caption, properties).
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MainEntityType implements IDataEntityType {

    private String name;
    private LocaleString displayName;
    private ISimpleProperty primaryKey;
    private final List<DynamicProperty> properties = new ArrayList<>();

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    @Override
    public ISimpleProperty getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(ISimpleProperty primaryKey) {
        this.primaryKey = primaryKey;
    }

    public List<DynamicProperty> getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String name) {
        return properties.stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    public IDataEntityProperty findProperty(String name) {
        return getProperty(name);
    }

    @Override
    public Object createInstance() {
        return new DynamicObject(this);
    }
}
