// Stand-in for the platform's EntityItem (an item of entity design metadata; T is the runtime piece it builds).
package kd.bos.metadata.entity;

public class EntityItem<T> {

    private String id;
    private String key;
    private String parentId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
