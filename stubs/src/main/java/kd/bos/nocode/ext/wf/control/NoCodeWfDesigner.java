// Stand-in for the platform's NoCodeWfDesigner: the process designer control; the client's events reach the listeners registered on it.
package kd.bos.nocode.ext.wf.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.PropertyEvent;
import kd.bos.form.control.events.PropertyListener;
import kd.bos.nocode.ext.wf.control.events.WfDesignerApproverEvent;
import kd.bos.nocode.ext.wf.control.events.WfDesignerBarEvent;
import kd.bos.nocode.ext.wf.control.events.WfDesignerCommonEvent;
import kd.bos.nocode.ext.wf.control.events.WfDesignerMetaSyncEvent;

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

    // The client's events, each delivered to the listeners registered for it.

    public void designerBarClick(String barItemKey, Map<String, Object> param) {
        wfDesignerListeners.forEach(l -> l.designerBarClick(new WfDesignerBarEvent(this, barItemKey, param)));
    }

    public void sync(List<String> nodeIds, List<String> types, List<String> edgeIds) {
        syncListeners.forEach(l -> l.sync(new WfDesignerMetaSyncEvent(nodeIds, types, edgeIds, new HashMap<>(), false)));
    }

    public void propertyButtonClick(String propertyName, String metaType, Map<String, Object> param) {
        propertyButtonClickListeners.forEach(l -> l.click(new PropertyEvent(this, propertyName, metaType, param)));
    }

    public void query(String formId, Map<String, Object> param) {
        wfDesignerListeners.forEach(l -> l.query(new WfDesignerCommonEvent(this, formId, param)));
    }

    public void getFilterItemLook(String formId, Map<String, Object> param) {
        wfDesignerListeners.forEach(l -> l.getFilterItemLook(new WfDesignerCommonEvent(this, formId, param)));
    }

    public void listconfig(String formId, Map<String, Object> param) {
        wfDesignerListeners.forEach(l -> l.listconfig(new WfDesignerCommonEvent(this, formId, param)));
    }

    public void getTriggerProcess(String formId, Map<String, Object> param) {
        wfDesignerListeners.forEach(l -> l.getTriggerProcess(new WfDesignerCommonEvent(this, formId, param)));
    }

    public void participantMenu(String targetNodeId) {
        wfDesignerListeners.forEach(l -> l.participantMenu(targetNodeId));
    }

    public void queryParticipantData(String type, String formNumber, Map<String, Object> param) {
        wfDesignerListeners.forEach(l -> l.queryParticipantData(new WfDesignerApproverEvent(this, type, formNumber, param)));
    }
}
