// Stand-in for the platform's BizButtonUtil: a business button of a form's design (its "NoCodeBizButtonAp" items).
package kd.bos.nocode.util;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.nocode.ext.metadata.form.control.NoCodeBizButtonAp;

public class BizButtonUtil {

    /** The business button with this key in the form's design, or null. */
    public static NoCodeBizButtonAp getBizButtonDesignMeta(String formId, String key) {
        JSONObject design = (JSONObject) MetadataDao.loadDesignerMetadata(formId);
        JSONObject item = design == null || design.getJSONObject("formmeta") == null ? null
                : design.getJSONObject("formmeta").getJSONArray("Items").stream().map(o -> (JSONObject) o)
                .filter(i -> "NoCodeBizButtonAp".equals(i.getString("_Type_")) && key.equals(i.getString("Key")))
                .findFirst().orElse(null);
        if (item == null) {
            return null;
        }
        NoCodeBizButtonAp ap = new NoCodeBizButtonAp();
        ap.setKey(key);
        ap.setName(new LocaleString(item.getString("Name")));
        return ap;
    }
}
