// Stand-in for the platform's MetadataDao: designer metadata of the forms of the state.
package kd.bos.metadata.dao;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.standin.State;

import java.util.Map;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.nocode.design.NoCodeDesignerData;

public class MetadataDao {

    public static Map<String, Object> loadDesignerMetadata(String id) {
        JSONObject form = State.form(id);
        if (form == null) {
            return null;
        }
        JSONObject designer = JSON.parseObject(JSON.toJSONString(form.get("designer")));
        designer.put("id", form.getString("id"));
        return designer;
    }

    public static Map<String, Object> loadDesignerMetadata(String id, String lang) {
        // The language is ignored in this stub, so every language gets the same designer metadata;
        // the platform loads it for the language asked for.
        return loadDesignerMetadata(id);
    }

    public static String getAppIdByFormId(String formId) {
        JSONObject form = State.form(formId);
        return form == null ? null : form.getString("appId");
    }

    /** The entity metadata of a form of the state, or null. */
    public static AbstractMetadata readMeta(String id, MetaCategory category) {
        Map<String, Object> designer = loadDesignerMetadata(id);
        return designer == null ? null : ((FormMetadata) new NoCodeDesignerData().convertTo(designer, "NoCodeModel")).getEntityMetadata();
    }
}
