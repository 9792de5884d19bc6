// Stand-in for the platform's FormMetadata (form design metadata with its entity metadata).
package kd.bos.metadata.form;

import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.EntityMetadata;

public class FormMetadata extends AbstractMetadata {

    private EntityMetadata entityMetadata;
    private Map<String, Object> designMeta;

    public EntityMetadata getEntityMetadata() {
        return entityMetadata;
    }

    public void setEntityMetadata(EntityMetadata entityMetadata) {
        this.entityMetadata = entityMetadata;
    }

    public void setDesignMeta(Map<String, Object> designMeta) {
        this.designMeta = designMeta;
    }

    /** The designer's form of this metadata (a copy), with its app. */
    public Map<String, Object> buildDesignMeta(String lang) {
        JSONObject copy = JSON.parseObject(JSON.toJSONString(designMeta));
        copy.put("bizappid", getBizappId());
        return copy;
    }
}
