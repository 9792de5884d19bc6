// Stand-in for the platform's NoCodeWfDesignerListener.
package kd.bos.nocode.ext.wf.control;

import kd.bos.nocode.ext.wf.control.events.WfDesignerApproverEvent;
import kd.bos.nocode.ext.wf.control.events.WfDesignerBarEvent;
import kd.bos.nocode.ext.wf.control.events.WfDesignerCommonEvent;

public interface NoCodeWfDesignerListener {

    void designerBarClick(WfDesignerBarEvent e);

    void query(WfDesignerCommonEvent arg);

    void getFilterItemLook(WfDesignerCommonEvent arg);

    void listconfig(WfDesignerCommonEvent arg);

    void participantMenu(String targetNodeId);

    void queryParticipantData(WfDesignerApproverEvent arg);

    default void getTriggerProcess(WfDesignerCommonEvent arg) {
    }
}
