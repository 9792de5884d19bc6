// Stand-in for the platform's Entity (entity design metadata: its table and items; builds runtime type T).
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

public class Entity<T, P> extends EntityItem<P> {

    private String tableName;
    private List<EntityItem<?>> items = new ArrayList<>();

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public List<EntityItem<?>> getItems() {
        return items;
    }

    public void setItems(List<EntityItem<?>> items) {
        this.items = items;
    }

    public T buildDataEntityType() {
        throw new UnsupportedOperationException("Entity.buildDataEntityType");
    }
}
