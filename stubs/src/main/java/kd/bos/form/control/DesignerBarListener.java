// Stand-in for the platform's DesignerBarListener.
package kd.bos.form.control;

import kd.bos.form.control.events.DesignerBarEvent;

public interface DesignerBarListener {

    void designerBarClick(DesignerBarEvent e);
}
