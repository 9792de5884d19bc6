// Stand-in for the platform's form view: one open page with its plug-ins, controls, cache, status and client.
package kd.bos.mvc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillViewPluginProxy;
import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.PageCache;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.standin.State;

public class FormView implements IFormView {

    private final FormShowParameter showParameter;

    private final FormView parentView;

    private final IPageCache pageCache = new PageCache();

    private final ClientViewProxy proxy = new ClientViewProxy();

    private final Map<String, Control> controls = new HashMap<>();

    private final Map<String, Boolean> visibility = new HashMap<>();

    private final List<AbstractFormPlugin> plugins = new ArrayList<>();

    private JSONObject page;

    private BillModel model;

    private boolean closed;

    FormView(FormShowParameter showParameter, FormView parentView) {
        this.showParameter = showParameter;
        this.parentView = parentView;
    }

    /** The page's plug-in (from the state's "pages") or, for a form of the state, its bill model; then the events. */
    void open() {
        page = State.obj(State.obj(State.root(), "pages"), showParameter.getFormId());
        if (page.getString("plugin") != null) {
            try {
                plugins.add((AbstractFormPlugin) Class.forName(page.getString("plugin")).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("plug-in " + page.getString("plugin"), e);
            }
        } else if (State.form(showParameter.getFormId()) != null) {
            model = new BillModel(State.form(showParameter.getFormId()));
        }
        EventObject e = new EventObject(this);
        plugins.forEach(p -> p.setView(this));
        fire(p -> p.registerListener(e));
        fire(AbstractFormPlugin::initialize);
        if (model != null) {
            model.open(showParameter);
        }
        fire(p -> p.afterCreateNewData(e));
        fire(p -> p.beforeBindData(e));
        fire(p -> p.afterBindData(e));
    }

    private void fire(Consumer<AbstractFormPlugin> event) {
        plugins.forEach(event);
    }

    /** A click on a button of this page, as the client sends it. */
    public void click(String key) {
        ((Button) getControl(key)).click();
    }

    /** A custom event of the client, handed to the page's plug-ins. */
    public void customEvent(String key, String eventArgs) {
        fire(p -> p.customEvent(new CustomEventArgs(this, key, eventArgs)));
    }

    public ClientViewProxy getClientProxy() {
        return proxy;
    }

    public OperationStatus getStatus() {
        return showParameter.getStatus();
    }

    public Boolean isVisible(String key) {
        return visibility.getOrDefault(key, true);
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public String getPageId() {
        return showParameter.getPageId();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    // The view keeps the show parameter object itself: nothing to store.
    @Override
    public void cacheFormShowParameter() {
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> serviceClass) {
        if (serviceClass == IClientViewProxy.class) {
            return (T) proxy;
        }
        if (serviceClass == FormViewPluginProxy.class) {
            return (T) new BillViewPluginProxy(plugins);
        }
        throw new UnsupportedOperationException("FormView.getService " + serviceClass.getName());
    }

    /** A control of the page's design, else the one a plug-in builds in onGetControl, else a plain control. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            String type = State.obj(page, "controls").getString(key);
            if (type != null) {
                try {
                    control = (Control) Class.forName(type).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("control " + type, e);
                }
            } else {
                OnGetControlArgs args = new OnGetControlArgs(this, key);
                fire(p -> p.onGetControl(args));
                control = args.getControl() != null ? args.getControl() : new Control();
            }
            control.setKey(key);
            control.setView(this);
            controls.put(key, control);
        }
        return (T) control;
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        return model.invokeOperation(operateKey, this);
    }

    @Override
    public void setStatus(OperationStatus status) {
        showParameter.setStatus(status);
        proxy.record("setStatus", status);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        Arrays.stream(keys).forEach(k -> visibility.put(k, visible));
        proxy.record("setVisible", visible, Arrays.asList(keys));
    }

    @Override
    public void updateView() {
        // In this stub this only records the request for the client, while the platform's view
        // also pushes the model's current values out to the page's controls.
        proxy.record("updateView");
    }

    @Override
    public void sendFormAction(IFormView view) {
        proxy.record("sendFormAction", view.getPageId());
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        proxy.record("showForm", parameter.getFormId(), parameter.getOpenStyle().getTargetKey(), parameter.getPageId());
        SessionManager.getCurrent().open(parameter, this);
    }

    /** Closes the page; the parent's plug-in named by the close callback is told. */
    @Override
    public void close() {
        closed = true;
        proxy.record("close");
        SessionManager.getCurrent().remove(getPageId());
        CloseCallBack callBack = showParameter.getCloseCallBack();
        if (parentView != null && callBack != null) {
            parentView.plugins.stream().filter(p -> p.getClass().getName().equals(callBack.getClassName()))
                    .forEach(p -> p.closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId())));
        }
    }

    @Override
    public void openUrl(String url) {
        proxy.record("openUrl", url);
    }

    @Override
    public void executeClientCommand(String command, Object... args) {
        proxy.record(command, args);
    }

    @Override
    public void showMessage(String msg) {
        proxy.record("showMessage", msg);
    }

    @Override
    public void showErrorNotification(String msg) {
        proxy.record("showErrorNotification", msg);
    }

    @Override
    public void showTipNotification(String msg) {
        proxy.record("showTipNotification", msg);
    }

    @Override
    public void showSuccessNotification(String msg) {
        proxy.record("showSuccessNotification", msg);
    }
}
