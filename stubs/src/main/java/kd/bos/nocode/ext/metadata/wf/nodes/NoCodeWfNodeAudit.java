// Stand-in for the platform's NoCodeWfNodeAudit.
package kd.bos.nocode.ext.metadata.wf.nodes;

import java.util.List;

import kd.bos.nocode.ext.metadata.wf.NoCodeWfNode;
import kd.bos.nocode.ext.metadata.wf.info.MsgItem;
import kd.bos.nocode.ext.metadata.wf.info.ParticipantInfo;
import kd.bos.nocode.restapi.api.model.DecisionOption;

public class NoCodeWfNodeAudit extends NoCodeWfNode {
    private String taskSubject;
    private ParticipantInfo participant;
    private MsgItem notifyApproverMsg;
    private List<DecisionOption> decisionOptions;

    public NoCodeWfNodeAudit() {
        setType("audit");
    }

    public String getTaskSubject() {
        return taskSubject;
    }

    public void setTaskSubject(String taskSubject) {
        this.taskSubject = taskSubject;
    }

    public ParticipantInfo getParticipant() {
        return participant;
    }

    public void setParticipant(ParticipantInfo participant) {
        this.participant = participant;
    }

    public MsgItem getNotifyApproverMsg() {
        return notifyApproverMsg;
    }

    public void setNotifyApproverMsg(MsgItem notifyApproverMsg) {
        this.notifyApproverMsg = notifyApproverMsg;
    }

    public List<DecisionOption> getDecisionOptions() {
        return decisionOptions;
    }

    public void setDecisionOptions(List<DecisionOption> decisionOptions) {
        this.decisionOptions = decisionOptions;
    }
}
