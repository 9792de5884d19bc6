// Stand-in for the platform's NoCodeWfMetaData.
package kd.bos.nocode.ext.metadata.wf;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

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

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        NoCodeWfMetaData that = (NoCodeWfMetaData) o;
        return needPublishNewVersion == that.needPublishNewVersion && Objects.equals(id, that.id)
                && Objects.equals(name, that.name) && Objects.equals(key, that.key)
                && Objects.equals(procInstId, that.procInstId) && Objects.equals(nodes, that.nodes)
                && Objects.equals(edges, that.edges);
    }

    @Override
    public int hashCode() {
        return Objects.hash(needPublishNewVersion, id, name, key, procInstId, nodes, edges);
    }
}
