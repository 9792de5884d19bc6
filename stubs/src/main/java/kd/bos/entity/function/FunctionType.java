// Stand-in for the platform's FunctionType (one function definition of the expression editor).
package kd.bos.entity.function;

import kd.bos.dataentity.entity.LocaleString;

public class FunctionType {

    private String id;
    private String groupId;
    private LocaleString name;
    private LocaleString desc;
    private String def;
    private String returnType;
    private String runClass;
    private String settingFormId;
    private int seq;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public LocaleString getDesc() {
        return desc;
    }

    public void setDesc(LocaleString desc) {
        this.desc = desc;
    }

    public String getDef() {
        return def;
    }

    public void setDef(String def) {
        this.def = def;
    }

    public String getReturnType() {
        return returnType;
    }

    public void setReturnType(String returnType) {
        this.returnType = returnType;
    }

    public String getRunClass() {
        return runClass;
    }

    public void setRunClass(String runClass) {
        this.runClass = runClass;
    }

    public String getSettingFormId() {
        return settingFormId;
    }

    public void setSettingFormId(String settingFormId) {
        this.settingFormId = settingFormId;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }
}
