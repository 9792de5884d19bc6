// Stand-in for the platform's MetadataDao: designer metadata of the forms of the state.
package kd.bos.metadata.dao;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.standin.State;

import java.util.Map;

import kd.bos.metadata.AbstractMetadata;

public class MetadataDao {

    public static Map<String, Object> loadDesignerMetadata(String id) {
        JSONObject form = State.form(id);
        return form == null ? null : JSON.parseObject(JSON.toJSONString(form.get("designer")));
    }

    public static Map<String, Object> loadDesignerMetadata(String id, String lang) {
        return loadDesignerMetadata(id);
    }

    public static String getAppIdByFormId(String formId) {
        JSONObject form = State.form(formId);
        return form == null ? null : form.getString("appId");
    }

    public static AbstractMetadata readMeta(String id, MetaCategory category) {
        throw new UnsupportedOperationException("MetadataDao.readMeta");
    }
}
