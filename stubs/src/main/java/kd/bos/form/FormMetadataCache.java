// Stand-in for the platform's FormMetadataCache: a form's configuration from the state.
package kd.bos.form;

import com.alibaba.fastjson.JSONObject;

import kd.bos.standin.State;

public class FormMetadataCache {

    public static FormConfig getFormConfig(String formId) {
        JSONObject form = State.form(formId);
        if (form == null) {
            return null;
        }
        FormConfig config = new FormConfig();
        config.setEntityTypeId(form.getString("number"));
        return config;
    }
}
