// Stand-in for the platform's NoCodeWfNodeGateway.
package kd.bos.nocode.ext.metadata.wf.nodes;

import java.util.Objects;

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

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        NoCodeWfNodeGateway that = (NoCodeWfNodeGateway) o;
        return Objects.equals(parentIds, that.parentIds);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), parentIds);
    }
}
