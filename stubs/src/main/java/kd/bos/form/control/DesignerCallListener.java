// Stand-in for the platform's DesignerCallListener.
package kd.bos.form.control;

import kd.bos.form.control.events.DesignerCallEvent;

public interface DesignerCallListener {

    void doCall(DesignerCallEvent e);
}
