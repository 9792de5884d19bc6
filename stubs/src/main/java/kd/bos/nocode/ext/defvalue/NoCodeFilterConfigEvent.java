// Stand-in for the platform's NoCodeFilterConfigEvent.
package kd.bos.nocode.ext.defvalue;

import java.util.EventObject;
import java.util.Map;

public class NoCodeFilterConfigEvent extends EventObject {

    private final String formId;
    private final Map<String, Object> param;

    public NoCodeFilterConfigEvent(Object source, String formId, Map<String, Object> param) {
        super(source);
        this.formId = formId;
        this.param = param;
    }

    public String getFormId() {
        return formId;
    }

    public Map<String, Object> getParam() {
        return param;
    }
}
