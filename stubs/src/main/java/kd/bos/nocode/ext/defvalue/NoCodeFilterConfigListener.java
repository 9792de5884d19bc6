// Stand-in for the platform's NoCodeFilterConfigListener.
package kd.bos.nocode.ext.defvalue;

import kd.bos.nocode.ext.wf.control.events.WfDesignerCommonEvent;

public interface NoCodeFilterConfigListener {

    void getFilterItemLook(NoCodeFilterConfigEvent arg);

    void listconfig(NoCodeFilterConfigEvent arg);

    void listTreeConfig(NoCodeFilterConfigEvent arg);

    void query(WfDesignerCommonEvent arg);

    void getSvgLine();
}
