// Stand-in for the platform's NoCodeFormDesigner.
package kd.bos.nocode.ext.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.control.DesignerBarListener;
import kd.bos.form.control.DesignerCallListener;
import kd.bos.form.control.events.CreateUIElemntListener;
import kd.bos.form.control.events.ShortCutKeyListener;
import kd.bos.nocode.ext.defvalue.NoCodeFilterConfigListener;
import kd.bos.nocode.ext.defvalue.RuleListener;

public class NoCodeFormDesigner extends Control {

    private final List<CreateUIElemntListener> createUIElemntListeners = new ArrayList<>();
    private final List<DesignerBarListener> barListeners = new ArrayList<>();
    private final List<DesignerCallListener> callListeners = new ArrayList<>();
    private final List<ShortCutKeyListener> shortCutKeyListeners = new ArrayList<>();
    private final List<NoCodeFilterConfigListener> formDesignerListeners = new ArrayList<>();
    private final List<RuleListener> ruleListeners = new ArrayList<>();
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

    // the designer content last posted by the client
    public Map<String, Object> getContent() {
        return content;
    }

    public void setContent(Map<String, Object> content) {
        this.content = content;
    }
}
