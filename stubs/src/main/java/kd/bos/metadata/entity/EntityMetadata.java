// Stand-in for the platform's EntityMetadata (entity design metadata: the root entity first, then entries).
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.MainEntityType;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.commonfield.Field;

public class EntityMetadata extends AbstractMetadata {

    private String dbRouteKey;
    private final List<Entity<?, ?>> entitys = new ArrayList<>();

    public String getDBRouteKey() {
        return dbRouteKey;
    }

    public void setDBRouteKey(String dbRouteKey) {
        this.dbRouteKey = dbRouteKey;
    }

    public List<Entity<?, ?>> getEntitys() {
        return entitys;
    }

    @SuppressWarnings("unchecked")
    public Entity<? extends MainEntityType, ?> getRootEntity() {
        return (Entity<? extends MainEntityType, ?>) entitys.get(0);
    }

    public Field<?> getFieldByKey(String key) {
        for (Entity<?, ?> entity : entitys) {
            for (EntityItem<?> item : entity.getItems()) {
                if (item instanceof Field && key.equalsIgnoreCase(item.getKey())) {
                    return (Field<?>) item;
                }
            }
        }
        return null;
    }

    public EntryEntity getEntryById(String id) {
        for (Entity<?, ?> entity : entitys) {
            if (entity instanceof EntryEntity && id.equals(entity.getId())) {
                return (EntryEntity) entity;
            }
        }
        return null;
    }
}
