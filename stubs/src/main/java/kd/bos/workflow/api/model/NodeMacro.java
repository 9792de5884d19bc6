// Stand-in for the platform's NodeMacro.
package kd.bos.workflow.api.model;

import java.util.ArrayList;
import java.util.List;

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
}
