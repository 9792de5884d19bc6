package kd.bos.nocode.wf.designer.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfGraphCell;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaData;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaHelper;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfNode;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeGateway;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeJudge;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeStart;

/**
 * Walks a process's cells in flow order, so that each node comes after the nodes it reads from.
 */
public class WfModelIteratorHelper {

    /**
     * The start node first, then each node once all the nodes it follows have come (ties in list
     * order); nodes not reached from the start follow in list order, then the edges. Records in
     * ctx each node on a gateway's branch against that gateway.
     */
    public static Iterator<NoCodeWfGraphCell> getIterator(NoCodeWfMetaData ncMetaData, WfDesignerCtx ctx) {
        List<? extends NoCodeWfNode> nodes = ncMetaData.getNodes();
        Map<String, NoCodeWfNode> nodeById = new HashMap<>();
        // If two nodes share an id, the later one wins.
        nodes.forEach(node -> nodeById.put(node.getId(), node));
        // A LinkedHashSet keeps first-insertion order and drops repeats. The later addAll calls
        // therefore only append cells not yet placed.
        Set<NoCodeWfGraphCell> ordered = new LinkedHashSet<>();
        Set<String> doneIds = new HashSet<>();
        NoCodeWfNodeStart startNode = NoCodeWfMetaHelper.getStartNode(ncMetaData);
        // Without a start node no flow order is built, and nodes come in list order.
        if (startNode != null) {
            ordered.add(startNode);
            doneIds.add(startNode.getId());
            // Each step rescans the whole list. For example, with list [S, B(parent C), C(parent
            // S)] the order is S, C, B.
            NoCodeWfNode next = findReady(nodes, doneIds);
            while (next != null) {
                ordered.add(next);
                doneIds.add(next.getId());
                next = findReady(nodes, doneIds);
            }
        }
        // This appends nodes the walk never reached: those whose parent is missing, those in a
        // parent cycle and parentless nodes other than the start.
        ordered.addAll(nodes);
        ordered.addAll(ncMetaData.getEdges());
        // Runs for every node, whether ordered or not. Existing entries in ctx are overwritten,
        // never cleared.
        nodes.forEach(node -> recordGateway(node, nodeById, ctx));
        return new ArrayList<>(ordered).iterator();
    }

    private static NoCodeWfNode findReady(List<? extends NoCodeWfNode> nodes, Set<String> doneIds) {
        for (NoCodeWfNode node : nodes) {
            List<String> parentIds = getParentIds(node);
            // A node with no parents is never ready, so it waits for the list-order pass.
            if (!doneIds.contains(node.getId()) && !parentIds.isEmpty() && doneIds.containsAll(parentIds)) {
                return node;
            }
        }
        return null;
    }

    private static List<String> getParentIds(NoCodeWfNode node) {
        List<String> parentIds = new ArrayList<>();
        if (StringUtils.isNotBlank(node.getParentId())) {
            parentIds.add(node.getParentId());
        }
        // A gateway's comma-separated parentIds are added after its own parentId. For example, "
        // j1, ,j2" adds j1 and j2.
        if (node instanceof NoCodeWfNodeGateway && StringUtils.isNotBlank(((NoCodeWfNodeGateway) node).getParentIds())) {
            Arrays.stream(((NoCodeWfNodeGateway) node).getParentIds().split(","))
                    .map(String::trim).filter(StringUtils::isNotBlank).forEach(parentIds::add);
        }
        return parentIds;
    }

    /**
     * A node whose parent chain reaches a judge node before the start lies on the branch of that
     * judge's gateway.
     */
    private static void recordGateway(NoCodeWfNode node, Map<String, NoCodeWfNode> nodeById, WfDesignerCtx ctx) {
        Set<String> seenIds = new HashSet<>();
        NoCodeWfNode parent = nodeById.get(node.getParentId());
        // seenIds stops a walk around a parent cycle. Reaching the start node or a missing parent
        // records nothing.
        while (parent != null && !(parent instanceof NoCodeWfNodeStart) && seenIds.add(parent.getId())) {
            if (parent instanceof NoCodeWfNodeJudge) {
                // Only the nearest judge counts, and its parent id is stored as the gateway.
                ctx.getBelongToGatewayNode().put(node.getId(), parent.getParentId());
                return;
            }
            parent = nodeById.get(parent.getParentId());
        }
    }

    private WfModelIteratorHelper() {
    }
}
