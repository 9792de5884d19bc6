// Stand-in for the platform's BillViewPluginProxy: hands a bill page's events to its plug-ins.
package kd.bos.bill;

import java.util.EventObject;
import java.util.List;

import kd.bos.form.plugin.AbstractFormPlugin;

public class BillViewPluginProxy extends kd.bos.form.plugin.FormViewPluginProxy {

    private final List<AbstractFormPlugin> plugins;

    public BillViewPluginProxy(List<AbstractFormPlugin> plugins) {
        this.plugins = plugins;
    }

    public void fireAfterLoadData(EventObject e) {
        plugins.forEach(p -> p.afterLoadData(e));
    }
}
