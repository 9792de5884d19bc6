// Stand-in for the platform's NoCodeWfNodeNewBill.
package kd.bos.nocode.ext.metadata.wf.nodes;

import java.util.List;
import java.util.Objects;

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

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        NoCodeWfNodeNewBill that = (NoCodeWfNodeNewBill) o;
        return Objects.equals(formId, that.formId)
                && Objects.equals(triggerProcess, that.triggerProcess)
                && Objects.equals(setting, that.setting);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), formId, triggerProcess, setting);
    }
}
