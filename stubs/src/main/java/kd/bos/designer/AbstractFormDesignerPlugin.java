// Stand-in for the platform's AbstractFormDesignerPlugin: a designer page's plug-in, told of its designer's property clicks.
package kd.bos.designer;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.events.PropertyEvent;
import kd.bos.form.control.events.PropertyListener;
import kd.bos.nocode.ext.form.control.NoCodeFormDesigner;

public abstract class AbstractFormDesignerPlugin extends kd.bos.form.plugin.AbstractFormPlugin implements PropertyListener {

    protected abstract String getDesignerKey();

    @Override
    public void registerListener(EventObject e) {
        ((NoCodeFormDesigner) getControl(getDesignerKey())).addPropertyListener(this);
    }

    @Override
    public void click(PropertyEvent e) {
    }

    @Override
    public void getPropertyAlias(PropertyEvent e) {
    }

    protected void switchPreviewLang(String lang) {
        getView().getService(IClientViewProxy.class).invokeControlMethod(getDesignerKey(), "switchPreviewLang", lang);
    }

    protected void beforeShowPropertyEdit(PropertyEvent e, FormShowParameter showParameter) {
    }

    /** The platform's path to a property editor: beforeShowPropertyEdit, then the editor page. */
    public void showPropertyEdit(PropertyEvent e, FormShowParameter showParameter) {
        beforeShowPropertyEdit(e, showParameter);
        getView().showForm(showParameter);
    }
}
