// Stand-in for the platform's ApprovalRecord.
package kd.bos.nocode.restapi.api.model;

import java.util.Objects;

public class ApprovalRecord {
    private String nodeId;
    private String handleState;
    private String flowChartStatus;

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getHandleState() {
        return handleState;
    }

    public void setHandleState(String handleState) {
        this.handleState = handleState;
    }

    public String getFlowChartStatus() {
        return flowChartStatus;
    }

    public void setFlowChartStatus(String flowChartStatus) {
        this.flowChartStatus = flowChartStatus;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ApprovalRecord that = (ApprovalRecord) o;
        return Objects.equals(nodeId, that.nodeId) && Objects.equals(handleState, that.handleState)
                && Objects.equals(flowChartStatus, that.flowChartStatus);
    }

    @Override
    public int hashCode() {
        return Objects.hash(nodeId, handleState, flowChartStatus);
    }
}
