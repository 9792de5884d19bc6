// Stand-in for the platform's NoCodeWfNodeCalculate.
package kd.bos.nocode.ext.metadata.wf.nodes;

import java.util.List;
import java.util.Objects;

import kd.bos.nocode.ext.metadata.wf.info.CalcSettingItem;
import kd.bos.nocode.ext.metadata.wf.nodes.automicro.NoCodeWfNodeAutoMicroSrv;

public class NoCodeWfNodeCalculate extends NoCodeWfNodeAutoMicroSrv {
    private List<CalcSettingItem> setting;

    public NoCodeWfNodeCalculate() {
        setType("calculate");
    }

    public List<CalcSettingItem> getSetting() {
        return setting;
    }

    public void setSetting(List<CalcSettingItem> setting) {
        this.setting = setting;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        NoCodeWfNodeCalculate that = (NoCodeWfNodeCalculate) o;
        return Objects.equals(setting, that.setting);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), setting);
    }
}
