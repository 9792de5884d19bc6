// Stand-in for the platform's WfDesignerCommonEvent.
package kd.bos.nocode.ext.wf.control.events;

import java.util.EventObject;
import java.util.Map;

public class WfDesignerCommonEvent extends EventObject {

    private final String formId;
    private final Map<String, Object> param;

    public WfDesignerCommonEvent(Object source, String formId, Map<String, Object> param) {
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
