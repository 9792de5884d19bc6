// Stand-in for the platform's NoCodeTreeNode (a node of the lazily expanded form tree sent to the client).
package kd.bos.nocode.utils;

import java.util.List;

public class NoCodeTreeNode {
    private String text;
    private String value;
    private String parentId;
    private List<NoCodeTreeNode> children;
    private boolean selectable = true;

    public NoCodeTreeNode(String text, String value, String parentId, List<NoCodeTreeNode> children) {
        this.text = text;
        this.value = value;
        this.parentId = parentId;
        this.children = children;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public List<NoCodeTreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<NoCodeTreeNode> children) {
        this.children = children;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }
}
