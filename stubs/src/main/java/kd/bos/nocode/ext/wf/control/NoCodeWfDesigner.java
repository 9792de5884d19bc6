// Stand-in for the platform's NoCodeWfDesigner.
package kd.bos.nocode.ext.wf.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.PropertyListener;

public class NoCodeWfDesigner extends Control {

    private final List<NoCodeWfDesignerListener> wfDesignerListeners = new ArrayList<>();
    private final List<PropertyListener> propertyButtonClickListeners = new ArrayList<>();
    private final List<WfDesignerSyncListener> syncListeners = new ArrayList<>();
    private Map<String, Object> content;

    public void addWfDesignerListeners(NoCodeWfDesignerListener listener) {
        wfDesignerListeners.add(listener);
    }

    public void addPropertyButtonClickListener(PropertyListener listener) {
        propertyButtonClickListeners.add(listener);
    }

    public void addSyncListener(WfDesignerSyncListener listener) {
        syncListeners.add(listener);
    }

    // the designer content last posted by the client
    public Map<String, Object> getContent() {
        return content;
    }

    public void setContent(Map<String, Object> content) {
        this.content = content;
    }
}
