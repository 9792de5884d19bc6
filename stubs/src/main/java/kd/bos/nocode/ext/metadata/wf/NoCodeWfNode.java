// Stand-in for the platform's NoCodeWfNode.
package kd.bos.nocode.ext.metadata.wf;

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
}
