// Stand-in for the platform's AppMenuElement (a menu entry of an app).
package kd.bos.entity.devportal;

import kd.bos.dataentity.entity.LocaleString;

public class AppMenuElement {

    private String formId;
    private LocaleString name;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }
}
