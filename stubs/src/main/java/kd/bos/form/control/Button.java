// Stand-in for the platform's Button.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.control.events.ClickListener;

public class Button extends Control {

    private final List<ClickListener> clickListeners = new ArrayList<>();

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    /** A click from the client reaches the listeners that registered on this button. */
    public void click() {
        clickListeners.forEach(l -> l.click(new EventObject(this)));
    }
}
