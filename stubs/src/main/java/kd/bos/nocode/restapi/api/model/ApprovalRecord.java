// Stand-in for the platform's ApprovalRecord.
package kd.bos.nocode.restapi.api.model;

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
}
