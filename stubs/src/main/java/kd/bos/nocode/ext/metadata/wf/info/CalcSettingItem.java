// Stand-in for the platform's CalcSettingItem.
package kd.bos.nocode.ext.metadata.wf.info;

public class CalcSettingItem extends SettingItem {
    private boolean updateModel;
    private String customVarName;
    private String customVarType;

    public boolean isUpdateModel() {
        return updateModel;
    }

    public void setUpdateModel(boolean updateModel) {
        this.updateModel = updateModel;
    }

    public String getCustomVarName() {
        return customVarName;
    }

    public void setCustomVarName(String customVarName) {
        this.customVarName = customVarName;
    }

    public String getCustomVarType() {
        return customVarType;
    }

    public void setCustomVarType(String customVarType) {
        this.customVarType = customVarType;
    }
}
