// Stand-in for the platform's KeyPressArgs.
package kd.bos.form.control.events;

import java.util.EventObject;

public class KeyPressArgs extends EventObject {

    private final int keyCode;
    private final boolean ctrlKey;

    public KeyPressArgs(Object source, int keyCode, boolean ctrlKey) {
        super(source);
        this.keyCode = keyCode;
        this.ctrlKey = ctrlKey;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public boolean isCtrlKey() {
        return ctrlKey;
    }
}
