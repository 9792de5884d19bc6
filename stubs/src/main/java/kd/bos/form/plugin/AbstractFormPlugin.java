// Stand-in for the platform's AbstractFormPlugin.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.OnGetControlArgs;

public class AbstractFormPlugin {

    public IFormView getView() {
        throw new UnsupportedOperationException("AbstractFormPlugin.getView");
    }

    public IPageCache getPageCache() {
        return getView().getPageCache();
    }

    public <T extends Control> T getControl(String key) {
        return getView().getControl(key);
    }

    public void addClickListeners(String... keys) {
        throw new UnsupportedOperationException("AbstractFormPlugin.addClickListeners");
    }

    public void initialize() {
    }

    public void registerListener(EventObject e) {
    }

    public void afterCreateNewData(EventObject e) {
    }

    public void beforeBindData(EventObject e) {
    }

    public void afterBindData(EventObject e) {
    }

    public void click(EventObject evt) {
    }

    public void customEvent(CustomEventArgs e) {
    }

    public void onGetControl(OnGetControlArgs e) {
    }

    public void closedCallBack(ClosedCallBackEvent e) {
    }
}
