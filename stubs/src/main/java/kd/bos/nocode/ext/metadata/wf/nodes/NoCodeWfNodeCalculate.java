// Stand-in for the platform's NoCodeWfNodeCalculate.
package kd.bos.nocode.ext.metadata.wf.nodes;

import java.util.List;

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
}
