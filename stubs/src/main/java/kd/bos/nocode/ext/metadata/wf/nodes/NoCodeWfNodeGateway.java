// Stand-in for the platform's NoCodeWfNodeGateway.
package kd.bos.nocode.ext.metadata.wf.nodes;

import kd.bos.nocode.ext.metadata.wf.NoCodeWfNode;

public class NoCodeWfNodeGateway extends NoCodeWfNode {
    private String parentIds;

    public NoCodeWfNodeGateway() {
        setType("gateway");
    }

    public String getParentIds() {
        return parentIds;
    }

    public void setParentIds(String parentIds) {
        this.parentIds = parentIds;
    }
}
