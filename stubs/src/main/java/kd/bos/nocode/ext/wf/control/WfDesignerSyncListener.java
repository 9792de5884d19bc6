// Stand-in for the platform's WfDesignerSyncListener.
package kd.bos.nocode.ext.wf.control;

import kd.bos.nocode.ext.wf.control.events.WfDesignerMetaSyncEvent;

public interface WfDesignerSyncListener {

    void sync(WfDesignerMetaSyncEvent syncArgs);
}
