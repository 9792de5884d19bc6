// Stand-in for the platform's WfDesignerMetaSyncEvent.
package kd.bos.nocode.ext.wf.control.events;

import java.util.List;
import java.util.Map;

public class WfDesignerMetaSyncEvent {

    private final List<String> nodeIds;
    private final List<String> types;
    private final Map<String, Object> param;
    private final boolean init;

    public WfDesignerMetaSyncEvent(List<String> nodeIds, List<String> types, List<String> edgeIds,
            Map<String, Object> param, boolean init) {
        this.nodeIds = nodeIds;
        this.types = types;
        this.param = param;
        this.init = init;
    }

    public List<String> getNodeIds() {
        return nodeIds;
    }

    public List<String> getTypes() {
        return types;
    }

    public Map<String, Object> getParam() {
        return param;
    }

    public boolean isInit() {
        return init;
    }
}
