// Stand-in for the platform's Field (design metadata of a field; T is the runtime property it builds).
package kd.bos.metadata.entity.commonfield;

import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;

public class Field<T> extends EntityItem<T> {

    private String fieldName;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getTableName(Entity<?, ?> entity) {
        return entity.getTableName();
    }
}
