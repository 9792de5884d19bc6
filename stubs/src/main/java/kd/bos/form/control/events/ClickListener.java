// Stand-in for the platform's ClickListener, told when a button is clicked.
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {

    void click(EventObject evt);
}
