// Stand-in for the platform's BillViewPluginProxy.
package kd.bos.bill;

import java.util.EventObject;

public class BillViewPluginProxy extends kd.bos.form.plugin.FormViewPluginProxy {

    public void fireAfterLoadData(EventObject e) {
        throw new UnsupportedOperationException("BillViewPluginProxy.fireAfterLoadData");
    }
}
