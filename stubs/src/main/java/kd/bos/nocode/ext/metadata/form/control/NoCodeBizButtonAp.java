// Stand-in for the platform's NoCodeBizButtonAp.
package kd.bos.nocode.ext.metadata.form.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

public class NoCodeBizButtonAp {

    private LocaleString name;

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public Control buildRuntimeControl() {
        throw new UnsupportedOperationException("NoCodeBizButtonAp.buildRuntimeControl");
    }
}
