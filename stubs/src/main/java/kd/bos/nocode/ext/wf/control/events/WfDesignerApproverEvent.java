// Stand-in for the platform's WfDesignerApproverEvent.
package kd.bos.nocode.ext.wf.control.events;

import java.util.EventObject;
import java.util.Map;

public class WfDesignerApproverEvent extends EventObject {

    private final String type;
    private final String formNumber;
    private final Map<String, Object> param;

    public WfDesignerApproverEvent(Object source, String type, String formNumber, Map<String, Object> param) {
        super(source);
        this.type = type;
        this.formNumber = formNumber;
        this.param = param;
    }

    public String getType() {
        return type;
    }

    public String getFormNumber() {
        return formNumber;
    }

    public Map<String, Object> getParam() {
        return param;
    }
}
