// Stand-in for the platform's Entity (entity design metadata: its table and items; builds runtime type T).
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class Entity<T, P> extends EntityItem<P> {

    private String tableName;
    private final List<EntityItem<?>> items = new ArrayList<>();
    private Supplier<T> dataEntityType;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public List<EntityItem<?>> getItems() {
        return items;
    }

    public void setDataEntityType(Supplier<T> dataEntityType) {
        this.dataEntityType = dataEntityType;
    }

    public T buildDataEntityType() {
        return dataEntityType.get();
    }
}
