// Stand-in for the platform's NoCodeWfMetaData.
package kd.bos.nocode.ext.metadata.wf;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class NoCodeWfMetaData {
    private String id;
    private String name;
    private String key;
    private String procInstId;
    private boolean needPublishNewVersion;
    private List<NoCodeWfNode> nodes = new ArrayList<>();
    private List<NoCodeWfEdge> edges = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getProcInstId() {
        return procInstId;
    }

    public void setProcInstId(String procInstId) {
        this.procInstId = procInstId;
    }

    // a flag of one save, not part of the saved model
    @JSONField(serialize = false)
    public boolean isNeedPublishNewVersion() {
        return needPublishNewVersion;
    }

    public void setNeedPublishNewVersion(boolean needPublishNewVersion) {
        this.needPublishNewVersion = needPublishNewVersion;
    }

    public List<NoCodeWfNode> getNodes() {
        return nodes;
    }

    public void setNodes(List<NoCodeWfNode> nodes) {
        this.nodes = nodes;
    }

    public List<NoCodeWfEdge> getEdges() {
        return edges;
    }

    public void setEdges(List<NoCodeWfEdge> edges) {
        this.edges = edges;
    }
}
