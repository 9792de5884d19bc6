// Stand-in for the platform's FormMetadata (form design metadata with its entity metadata).
package kd.bos.metadata.form;

import java.util.Map;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.EntityMetadata;

public class FormMetadata extends AbstractMetadata {

    private EntityMetadata entityMetadata;

    public EntityMetadata getEntityMetadata() {
        return entityMetadata;
    }

    public void setEntityMetadata(EntityMetadata entityMetadata) {
        this.entityMetadata = entityMetadata;
    }

    public Map<String, Object> buildDesignMeta(String lang) {
        throw new UnsupportedOperationException("FormMetadata.buildDesignMeta");
    }
}
