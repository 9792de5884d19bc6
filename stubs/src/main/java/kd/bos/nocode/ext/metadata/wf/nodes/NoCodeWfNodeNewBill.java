// Stand-in for the platform's NoCodeWfNodeNewBill.
package kd.bos.nocode.ext.metadata.wf.nodes;

import java.util.List;

import com.alibaba.fastjson.annotation.JSONField;

import kd.bos.nocode.ext.metadata.wf.info.NewSettingItem;
import kd.bos.nocode.ext.metadata.wf.nodes.automicro.NoCodeWfNodeAutoMicroSrv;

public class NoCodeWfNodeNewBill extends NoCodeWfNodeAutoMicroSrv implements IHasFormId, IHasTriggerProcess {
    private String formId;
    private String triggerProcess;
    private List<NewSettingItem> setting;

    public NoCodeWfNodeNewBill() {
        setType("newBill");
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

    public List<NewSettingItem> getSetting() {
        return setting;
    }

    public void setSetting(List<NewSettingItem> setting) {
        this.setting = setting;
    }

    @Override
    @JSONField(serialize = false)
    public String getTargetFormId() {
        return formId;
    }
}
