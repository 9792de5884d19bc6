// Stand-in for the platform's NoCodeWfNodeUpdateBill.
package kd.bos.nocode.ext.metadata.wf.nodes;

import java.util.List;

import com.alibaba.fastjson.annotation.JSONField;

import kd.bos.nocode.ext.metadata.wf.info.UpdateSettingItem;
import kd.bos.nocode.ext.metadata.wf.nodes.automicro.NoCodeWfNodeAutoMicroSrv;

public class NoCodeWfNodeUpdateBill extends NoCodeWfNodeAutoMicroSrv implements IHasFormId, IHasTriggerProcess {
    private String refNodeId;
    private String formId;
    private String triggerProcess;
    private List<UpdateSettingItem> setting;

    public NoCodeWfNodeUpdateBill() {
        setType("updateBill");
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

    public String getTriggerProcess() {
        return triggerProcess;
    }

    public void setTriggerProcess(String triggerProcess) {
        this.triggerProcess = triggerProcess;
    }

    public List<UpdateSettingItem> getSetting() {
        return setting;
    }

    public void setSetting(List<UpdateSettingItem> setting) {
        this.setting = setting;
    }

    @Override
    @JSONField(serialize = false)
    public String getTargetFormId() {
        return formId;
    }
}
