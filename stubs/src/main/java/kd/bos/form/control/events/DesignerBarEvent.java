// Stand-in for the platform's DesignerBarEvent.
package kd.bos.form.control.events;

import java.util.EventObject;

public class DesignerBarEvent extends EventObject {

    private final DesignerBarAction actionId;
    private final String barItemKey;

    public DesignerBarEvent(Object source, DesignerBarAction actionId, String barItemKey) {
        super(source);
        this.actionId = actionId;
        this.barItemKey = barItemKey;
    }

    public DesignerBarAction getActionId() {
        return actionId;
    }

    public String getBarItemKey() {
        return barItemKey;
    }
}
