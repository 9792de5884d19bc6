// Stand-in for the platform's AbstractFormPlugin.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.OnGetControlArgs;

public class AbstractFormPlugin implements ClickListener {

    private IFormView view;

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public IPageCache getPageCache() {
        return getView().getPageCache();
    }

    public <T extends Control> T getControl(String key) {
        return getView().getControl(key);
    }

    public void addClickListeners(String... keys) {
        for (String key : keys) {
            ((Button) getControl(key)).addClickListener(this);
        }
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

    public void afterLoadData(EventObject e) {
    }

    @Override
    public void click(EventObject evt) {
    }

    public void customEvent(CustomEventArgs e) {
    }

    public void onGetControl(OnGetControlArgs e) {
    }

    public void closedCallBack(ClosedCallBackEvent e) {
    }
}
