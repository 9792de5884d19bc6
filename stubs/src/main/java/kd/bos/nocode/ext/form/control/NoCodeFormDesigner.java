// Stand-in for the platform's NoCodeFormDesigner: the form designer control, delivering the client's designer events to its listeners.
package kd.bos.nocode.ext.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.designer.AbstractFormDesignerPlugin;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.DesignerBarListener;
import kd.bos.form.control.DesignerCallListener;
import kd.bos.form.control.events.CreateUIElemntListener;
import kd.bos.form.control.events.DesignerBarAction;
import kd.bos.form.control.events.DesignerBarEvent;
import kd.bos.form.control.events.DesignerCallEvent;
import kd.bos.form.control.events.KeyPressArgs;
import kd.bos.form.control.events.PropertyEvent;
import kd.bos.form.control.events.PropertyListener;
import kd.bos.form.control.events.ShortCutKeyListener;
import kd.bos.nocode.ext.defvalue.NoCodeFilterConfigEvent;
import kd.bos.nocode.ext.defvalue.NoCodeFilterConfigListener;
import kd.bos.nocode.ext.defvalue.RuleListener;
import kd.bos.nocode.ext.wf.control.events.WfDesignerCommonEvent;

public class NoCodeFormDesigner extends Control {

    private final List<CreateUIElemntListener> createUIElemntListeners = new ArrayList<>();
    private final List<DesignerBarListener> barListeners = new ArrayList<>();
    private final List<DesignerCallListener> callListeners = new ArrayList<>();
    private final List<ShortCutKeyListener> shortCutKeyListeners = new ArrayList<>();
    private final List<NoCodeFilterConfigListener> formDesignerListeners = new ArrayList<>();
    private final List<RuleListener> ruleListeners = new ArrayList<>();
    private final List<PropertyListener> propertyListeners = new ArrayList<>();
    private Map<String, Object> content;

    public void addCreateUIElemntListener(CreateUIElemntListener listener) {
        createUIElemntListeners.add(listener);
    }

    public void addBarListener(DesignerBarListener listener) {
        barListeners.add(listener);
    }

    public void addCallListener(DesignerCallListener listener) {
        callListeners.add(listener);
    }

    public void addShortCutKeyListener(ShortCutKeyListener listener) {
        shortCutKeyListeners.add(listener);
    }

    public void addFormDesignerListeners(NoCodeFilterConfigListener listener) {
        formDesignerListeners.add(listener);
    }

    public void addRuleListener(RuleListener listener) {
        ruleListeners.add(listener);
    }

    public void addPropertyListener(PropertyListener listener) {
        propertyListeners.add(listener);
    }

    // the designer content last posted by the client
    public Map<String, Object> getContent() {
        return content;
    }

    public void setContent(Map<String, Object> content) {
        this.content = content;
    }

    /** A click on an item of the designer bar. */
    public void barClick(String barItemKey) {
        barListeners.forEach(l -> l.designerBarClick(new DesignerBarEvent(this, DesignerBarAction.Click, barItemKey)));
    }

    /** A call of the designer, by its action id. */
    public void call(String actionId, Object param) {
        callListeners.forEach(l -> l.doCall(new DesignerCallEvent(this, actionId, param)));
    }

    public void keyDown(int keyCode, boolean ctrlKey) {
        shortCutKeyListeners.forEach(l -> l.keyDown(new KeyPressArgs(this, keyCode, ctrlKey)));
    }

    /** A click on a property's editor button. */
    public void propertyClick(String propertyName, Map<String, Object> param) {
        propertyListeners.forEach(l -> l.click(new PropertyEvent(this, propertyName, null, param)));
    }

    /** Opens a property's editor page, after the designer plug-ins' beforeShowPropertyEdit. */
    public void showPropertyEdit(String propertyName, String editorFormId) {
        PropertyEvent e = new PropertyEvent(this, propertyName, null, null);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(editorFormId);
        propertyListeners.stream().filter(AbstractFormDesignerPlugin.class::isInstance)
                .forEach(l -> ((AbstractFormDesignerPlugin) l).showPropertyEdit(e, parameter));
    }

    /** A filter or list configuration event of the client, by its name. */
    public void filterConfig(String name, String formId, Map<String, Object> param) {
        for (NoCodeFilterConfigListener l : formDesignerListeners) {
            switch (name) {
                case "getFilterItemLook":
                    l.getFilterItemLook(new NoCodeFilterConfigEvent(this, formId, param));
                    break;
                case "listconfig":
                    l.listconfig(new NoCodeFilterConfigEvent(this, formId, param));
                    break;
                case "listTreeConfig":
                    l.listTreeConfig(new NoCodeFilterConfigEvent(this, formId, param));
                    break;
                case "query":
                    l.query(new WfDesignerCommonEvent(this, formId, param));
                    break;
                case "getSvgLine":
                    l.getSvgLine();
                    break;
                default:
                    throw new IllegalArgumentException(name);
            }
        }
    }

    /** A rule or association event of the client, by its name, with its arguments. */
    @SuppressWarnings("unchecked")
    public void ruleEvent(String name, Object... args) {
        for (RuleListener l : ruleListeners) {
            switch (name) {
                case "getBizRule":
                    l.getBizRule((Map<String, Object>) args[0]);
                    break;
                case "getBizRules":
                    l.getBizRules((Map<String, Object>) args[0]);
                    break;
                case "getFormRules":
                    l.getFormRules((Map<String, Object>) args[0]);
                    break;
                case "saveBizRule":
                    l.saveBizRule((Map<String, Object>) args[0]);
                    break;
                case "saveFormRule":
                    l.saveFormRule((Map<String, Object>) args[0]);
                    break;
                case "deleteFormRule":
                    l.deleteFormRule(Long.valueOf(args[0].toString()));
                    break;
                case "deleteBizRule":
                    l.deleteBizRule((Map<String, Object>) args[0]);
                    break;
                case "getAvailableAssociationFields":
                    l.getAvailableAssociationFields((String) args[0], (String) args[1], (String) args[2]);
                    break;
                case "updateAssociation":
                    l.updateAssociation((String) args[0], (String) args[1], (String) args[2], (String) args[3]);
                    break;
                default:
                    throw new IllegalArgumentException(name);
            }
        }
    }
}
