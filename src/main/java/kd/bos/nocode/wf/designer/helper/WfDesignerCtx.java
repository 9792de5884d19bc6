/*
 * Holds the designer state that converters and syncs read and change through one shared instance,
 * and that fastjson writes to and rebuilds from the page cache through the getters and setters.
 * Apart from the accessors, only getMacroByNode has logic: before it looks up a node's macro, it
 * may refetch that node's macros from the workflow service and swap in a new macros list.
 */
package kd.bos.nocode.wf.designer.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaData;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaHelper;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfNode;
import kd.bos.servicehelper.workflow.NoCodeWorkflowServiceHelper;
import kd.bos.workflow.api.model.NodeMacro;

/**
 * The designer's state for one page, kept in the page cache between requests: the variables and
 * errors of each node (node id to JSONArray), the engine's node macros and the node ids that wait
 * for a new published version.
 */
public class WfDesignerCtx {

    private static final Log logger = LogFactory.getLog(WfDesignerCtx.class);

    private JSONObject variables = new JSONObject();

    private JSONObject errors = new JSONObject();

    private List<NodeMacro> macros = new ArrayList<>();

    private List<NodeMacro> nodeNameMacros = new ArrayList<>();

    private Set<String> needPublishNewVersionNodeIds = new HashSet<>();

    /**
     * Maps a node id to the node as it stood at its last successful macro fetch; a pending node
     * whose JSON still equals this copy is not fetched again.
     */
    private Map<String, NoCodeWfNode> lastRefFetchMacroNodes = new HashMap<>();

    /**
     * Maps a node id to the parent id of the nearest judge node above it, as WfModelIteratorHelper
     * fills it on each iteration.
     */
    private Map<String, String> belongToGatewayNode = new HashMap<>();

    /**
     * Overwritten from the page cache on each WfDesignerCtxManager.use, so a value restored from
     * the cached JSON does not last.
     */
    private String appId;

    public JSONObject getVariables() {
        return variables;
    }

    public void setVariables(JSONObject variables) {
        this.variables = variables;
    }

    public JSONObject getErrors() {
        return errors;
    }

    public void setErrors(JSONObject errors) {
        this.errors = errors;
    }

    public List<NodeMacro> getMacros() {
        return macros;
    }

    public void setMacros(List<NodeMacro> macros) {
        this.macros = macros;
    }

    public List<NodeMacro> getNodeNameMacros() {
        return nodeNameMacros;
    }

    public void setNodeNameMacros(List<NodeMacro> nodeNameMacros) {
        this.nodeNameMacros = nodeNameMacros;
    }

    public Set<String> getNeedPublishNewVersionNodeIds() {
        return needPublishNewVersionNodeIds;
    }

    public void setNeedPublishNewVersionNodeIds(Set<String> needPublishNewVersionNodeIds) {
        this.needPublishNewVersionNodeIds = needPublishNewVersionNodeIds;
    }

    public Map<String, NoCodeWfNode> getLastRefFetchMacroNodes() {
        return lastRefFetchMacroNodes;
    }

    public void setLastRefFetchMacroNodes(Map<String, NoCodeWfNode> lastRefFetchMacroNodes) {
        this.lastRefFetchMacroNodes = lastRefFetchMacroNodes;
    }

    public Map<String, String> getBelongToGatewayNode() {
        return belongToGatewayNode;
    }

    public void setBelongToGatewayNode(Map<String, String> belongToGatewayNode) {
        this.belongToGatewayNode = belongToGatewayNode;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public NodeMacro getMacroByNode(NoCodeWfNode node) {
        // A null macros list, which setMacros or a JSON restore can leave, gives null without any
        // fetch.
        if (macros == null || node == null) {
            return null;
        }
        fetchMacroOfChangedNode(node);
        // Node ids match ignoring case, and the first matching macro in list order wins.
        return macros.stream().filter(m -> node.getId().equalsIgnoreCase(m.getNodeId())).findFirst().orElse(null);
    }

    /**
     * A node that waits for a new version and changed since its macro was last fetched gets its
     * ExecuteResult macro from the engine, in place of the one held; a failed fetch keeps the held
     * macros.
     */
    private void fetchMacroOfChangedNode(NoCodeWfNode node) {
        NoCodeWfNode lastNode = lastRefFetchMacroNodes.get(node.getId());
        // Goes on only for a node that is pending a new version, matched ignoring case, and whose
        // JSON differs from the stored copy or has no stored copy.
        if (needPublishNewVersionNodeIds.stream().noneMatch(node.getId()::equalsIgnoreCase)
                || (lastNode != null && JSON.toJSONString(lastNode).equals(JSON.toJSONString(node)))) {
            return;
        }
        try {
            // Only this node goes into the serialized model, so the service computes macros for it
            // alone.
            NoCodeWfMetaData model = new NoCodeWfMetaData();
            model.getNodes().add(node);
            List<NodeMacro> fetched = NoCodeWorkflowServiceHelper.getNodeMacros(NoCodeWfMetaHelper.serializeToString(model), "ExecuteResult");
            // Built as a copy and then swapped in, so the list held before stays unchanged; the
            // node's held macros give way to the fetched ones.
            List<NodeMacro> kept = new ArrayList<>(macros);
            kept.removeIf(m -> node.getId().equalsIgnoreCase(m.getNodeId()));
            kept.addAll(fetched);
            macros = kept;
            // Recorded only after a successful fetch, so a failed fetch is retried on the next
            // lookup.
            lastRefFetchMacroNodes.put(node.getId(), node);
        } catch (Exception e) {
            logger.error(e);
        }
    }
}
