// Stand-in for the platform's NoCodeWfNodeStart.
package kd.bos.nocode.ext.metadata.wf.nodes;

import com.alibaba.fastjson.annotation.JSONField;

import kd.bos.nocode.ext.metadata.wf.NoCodeWfNode;

public class NoCodeWfNodeStart extends NoCodeWfNode implements IHasFormId {
    private String formId;
    private String fireKind;
    private String fireType;
    private boolean published;

    public NoCodeWfNodeStart() {
        setType("start");
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getFireKind() {
        return fireKind;
    }

    public void setFireKind(String fireKind) {
        this.fireKind = fireKind;
    }

    public String getFireType() {
        return fireType;
    }

    public void setFireType(String fireType) {
        this.fireType = fireType;
    }

    public boolean isPublished() {
        return published;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    // formId may be shown as "appId,formId" for a form of another app.
    @JSONField(serialize = false)
    public String getFormIdWithoutAppId() {
        if (formId != null && formId.indexOf(',') > 0) {
            return formId.split(",")[1];
        }
        return formId;
    }

    @Override
    @JSONField(serialize = false)
    public String getTargetFormId() {
        return getFormIdWithoutAppId();
    }
}
