// Stand-in for the platform's NoCodeTreeNode (a node of the lazily expanded form tree sent to the client).
package kd.bos.nocode.utils;

import java.util.List;

public class NoCodeTreeNode {
    private final String text;
    private final String value;
    private final String parentId;
    private final List<NoCodeTreeNode> children;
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

    public String getValue() {
        return value;
    }

    public String getParentId() {
        return parentId;
    }

    public List<NoCodeTreeNode> getChildren() {
        return children;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }
}
