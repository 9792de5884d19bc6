// Stand-in for the platform's NoCodeWfNode.
package kd.bos.nocode.ext.metadata.wf;

import java.util.Objects;

import com.alibaba.fastjson.annotation.JSONType;

// fastjson picks the concrete node class from the "type" property.
@JSONType(deserializer = NoCodeWfMetaHelper.NodeDeserializer.class)
public class NoCodeWfNode extends NoCodeWfGraphCell {
    private String name;
    private String itemId;
    private String parentId;
    private String handleStatus;
    private NoCodeWfNode disp;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getHandleStatus() {
        return handleStatus;
    }

    public void setHandleStatus(String handleStatus) {
        this.handleStatus = handleStatus;
    }

    public NoCodeWfNode getDisp() {
        return disp;
    }

    public void setDisp(NoCodeWfNode disp) {
        this.disp = disp;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) {
            return false;
        }
        NoCodeWfNode that = (NoCodeWfNode) o;
        return Objects.equals(name, that.name) && Objects.equals(itemId, that.itemId)
                && Objects.equals(parentId, that.parentId)
                && Objects.equals(handleStatus, that.handleStatus)
                && Objects.equals(disp, that.disp);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), name, itemId, parentId, handleStatus, disp);
    }
}
