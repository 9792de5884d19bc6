// Stand-in for the platform's ValidateResultItem.
package kd.bos.workflow.api.model;

import java.util.Objects;

public class ValidateResultItem {
    private String nodeId;
    private String nodeName;
    private String property;
    private String message;

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ValidateResultItem that = (ValidateResultItem) o;
        return Objects.equals(nodeId, that.nodeId) && Objects.equals(nodeName, that.nodeName)
                && Objects.equals(property, that.property) && Objects.equals(message, that.message);
    }

    @Override
    public int hashCode() {
        return Objects.hash(nodeId, nodeName, property, message);
    }
}
