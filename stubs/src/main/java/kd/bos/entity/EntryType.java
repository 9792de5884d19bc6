// Stand-in for the platform's EntryType (the runtime type of an entry's rows).
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;

public class EntryType implements IDataEntityType {

    private String name;
    private ISimpleProperty primaryKey;

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public ISimpleProperty getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(ISimpleProperty primaryKey) {
        this.primaryKey = primaryKey;
    }

    @Override
    public Object createInstance() {
        return new DynamicObject(this);
    }
}
