// Stand-in for the platform's AbstractFormDesignerPlugin.
package kd.bos.designer;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.events.PropertyEvent;

public abstract class AbstractFormDesignerPlugin extends kd.bos.form.plugin.AbstractFormPlugin {

    protected abstract String getDesignerKey();

    public void click(PropertyEvent e) {
    }

    protected void switchPreviewLang(String lang) {
        getView().getService(IClientViewProxy.class).invokeControlMethod(getDesignerKey(), "switchPreviewLang", lang);
    }

    protected void beforeShowPropertyEdit(PropertyEvent e, FormShowParameter showParameter) {
    }
}
