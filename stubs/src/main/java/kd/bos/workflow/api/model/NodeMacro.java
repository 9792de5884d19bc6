// Stand-in for the platform's NodeMacro.
package kd.bos.workflow.api.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class NodeMacro {
    private String nodeId;
    private String number;
    private List<MacroItem> items = new ArrayList<>();

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public List<MacroItem> getItems() {
        return items;
    }

    public void setItems(List<MacroItem> items) {
        this.items = items;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        NodeMacro that = (NodeMacro) o;
        return Objects.equals(nodeId, that.nodeId) && Objects.equals(number, that.number)
                && Objects.equals(items, that.items);
    }

    @Override
    public int hashCode() {
        return Objects.hash(nodeId, number, items);
    }
}
