// Stand-in for the platform's CalcSettingItem.
package kd.bos.nocode.ext.metadata.wf.info;

import java.util.Objects;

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

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        CalcSettingItem that = (CalcSettingItem) o;
        return updateModel == that.updateModel && Objects.equals(customVarName, that.customVarName)
                && Objects.equals(customVarType, that.customVarType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), updateModel, customVarName, customVarType);
    }
}
