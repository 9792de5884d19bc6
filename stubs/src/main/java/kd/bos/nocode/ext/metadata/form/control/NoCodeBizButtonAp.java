// Stand-in for the platform's NoCodeBizButtonAp: the design of a business button.
package kd.bos.nocode.ext.metadata.form.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;
import kd.bos.nocode.ext.form.control.NoCodeBizButton;

public class NoCodeBizButtonAp {

    private String key;

    private LocaleString name;

    public void setKey(String key) {
        this.key = key;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    /** The runtime button of this design. */
    public Control buildRuntimeControl() {
        NoCodeBizButton button = new NoCodeBizButton();
        button.setKey(key);
        return button;
    }
}
