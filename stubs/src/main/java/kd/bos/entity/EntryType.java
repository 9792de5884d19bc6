// Stand-in for the platform's EntryType (the runtime type of an entry's rows).
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;

public class EntryType implements IDataEntityType {

    private String name;

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // The stand-in builds an entry's rows without a primary key property.
    @Override
    public ISimpleProperty getPrimaryKey() {
        return null;
    }

    @Override
    public Object createInstance() {
        return new DynamicObject(this);
    }
}
