// Stand-in for the platform's NoCodeWfNodeUserInput.
package kd.bos.nocode.ext.metadata.wf.nodes;

import java.util.Map;

import com.alibaba.fastjson.annotation.JSONField;

import kd.bos.nocode.ext.metadata.wf.NoCodeWfNode;
import kd.bos.nocode.ext.metadata.wf.info.ParticipantInfo;

public class NoCodeWfNodeUserInput extends NoCodeWfNode implements IHasFormId, IHasTriggerProcess {
    private String refNodeId;
    private String formId;
    private String billId;
    private String triggerProcess;
    private ParticipantInfo inputUser;
    private Map<String, Object> inputContent;

    public NoCodeWfNodeUserInput() {
        setType("userInput");
    }

    public String getRefNodeId() {
        return refNodeId;
    }

    public void setRefNodeId(String refNodeId) {
        this.refNodeId = refNodeId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getTriggerProcess() {
        return triggerProcess;
    }

    public void setTriggerProcess(String triggerProcess) {
        this.triggerProcess = triggerProcess;
    }

    public ParticipantInfo getInputUser() {
        return inputUser;
    }

    public void setInputUser(ParticipantInfo inputUser) {
        this.inputUser = inputUser;
    }

    public Map<String, Object> getInputContent() {
        return inputContent;
    }

    public void setInputContent(Map<String, Object> inputContent) {
        this.inputContent = inputContent;
    }

    @Override
    @JSONField(serialize = false)
    public String getTargetFormId() {
        return formId;
    }
}
