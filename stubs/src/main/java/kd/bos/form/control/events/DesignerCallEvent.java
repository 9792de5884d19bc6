// Stand-in for the platform's DesignerCallEvent.
package kd.bos.form.control.events;

import java.util.EventObject;

public class DesignerCallEvent extends EventObject {

    private final String actionId;
    private final Object param;

    public DesignerCallEvent(Object source, String actionId, Object param) {
        super(source);
        this.actionId = actionId;
        this.param = param;
    }

    public String getActionId() {
        return actionId;
    }

    public Object getParam() {
        return param;
    }
}
