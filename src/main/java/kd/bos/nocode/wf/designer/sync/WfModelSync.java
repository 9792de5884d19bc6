/*
 * Drives the designer sync. It walks the flow's cells with WfModelIteratorHelper, picks a handler
 * for each node's type and lets it fill the variables and errors maps held in WfDesignerCtx, then
 * returns copies trimmed to the requested node ids. A second path turns a publish validation
 * result into the same errors shape: each item goes to the node with the matching id, and leftover
 * items go to the first named node. calcErrorCount counts the errors in either kind of result.
 * Before each handler is built, the shared maps are put into the event parameters because handler
 * constructors read them from there.
 */
package kd.bos.nocode.wf.designer.sync;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.nocode.constant.WfConsts;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfEdge;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfGraphCell;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaData;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfNode;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeAudit;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeCalculate;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeEnd;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeGateway;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeJudge;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeNewBill;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeNotify;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeQueryData;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeStart;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeUpdateBill;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeUserInput;
import kd.bos.nocode.ext.wf.control.events.WfDesignerMetaSyncEvent;
import kd.bos.nocode.wf.designer.helper.WfDesignerCtx;
import kd.bos.nocode.wf.designer.helper.WfModelIteratorHelper;
import kd.bos.nocode.wf.designer.sync.edge.WfModelSequenceEdgeSync;
import kd.bos.nocode.wf.designer.sync.node.WfModelAuditSync;
import kd.bos.nocode.wf.designer.sync.node.WfModelCalculateSync;
import kd.bos.nocode.wf.designer.sync.node.WfModelEndSync;
import kd.bos.nocode.wf.designer.sync.node.WfModelGatewaySync;
import kd.bos.nocode.wf.designer.sync.node.WfModelJudgeSync;
import kd.bos.nocode.wf.designer.sync.node.WfModelNewBillSync;
import kd.bos.nocode.wf.designer.sync.node.WfModelNotifySync;
import kd.bos.nocode.wf.designer.sync.node.WfModelQueryDataSync;
import kd.bos.nocode.wf.designer.sync.node.WfModelStartSync;
import kd.bos.nocode.wf.designer.sync.node.WfModelUpdateBillSync;
import kd.bos.nocode.wf.designer.sync.node.WfModelUserInputSync;
import kd.bos.workflow.api.model.ProcPublishResult;
import kd.bos.workflow.api.model.ValidateResultItem;

public class WfModelSync {

    private static final String KEY_TYPE = "type";

    private static final String KEY_ERRORS = "errors";

    private static final String KEY_MSG = "msg";

    private static final String KEY_PROP = "prop";

    public static JSONObject buildSyncData(WfDesignerCtx ctx, NoCodeWfMetaData noCodeWfMetaData, NoCodeWfMetaData oldNoCodeWfMetaData,
                                           WfDesignerMetaSyncEvent syncArgs) {
        Iterator<NoCodeWfGraphCell> iterator = WfModelIteratorHelper.getIterator(noCodeWfMetaData, ctx);
        List<String> nodeIds = syncArgs.getNodeIds();
        List<String> types = syncArgs.getTypes();
        // An empty type list selects both variables and errors, and an empty node id list selects
        // all nodes; both filters compare ignoring case.
        boolean includeVarsTypes = types.size() == 0 ||
                types.stream().anyMatch(e -> e != null && e.equalsIgnoreCase(WfConsts.SyncTypeEnum.VARIABLES.getCode()));
        boolean includeErrTypes = types.size() == 0 ||
                types.stream().anyMatch(e -> e != null && e.equalsIgnoreCase(WfConsts.SyncTypeEnum.ERRORS.getCode()));
        while (iterator.hasNext()) {
            NoCodeWfGraphCell next = iterator.next();
            // Only NoCodeWfNode cells are processed. Variables are built for every node whatever
            // nodeIds holds, but errors are built only for the selected nodes.
            if (!(next instanceof NoCodeWfNode)) {
                continue;
            }

            boolean includeNodeIds = nodeIds.size() == 0 ||
                    nodeIds.stream().anyMatch(e -> e != null && e.equalsIgnoreCase(next.getId()));
            if (includeVarsTypes) {
                buildVariable(ctx, ctx.getVariables(), next, syncArgs, noCodeWfMetaData, oldNoCodeWfMetaData);
            }
            if (includeNodeIds && includeErrTypes) {
                buildError(ctx, ctx.getErrors(), next, syncArgs, noCodeWfMetaData);
            }
        }
        // Keys are removed from a clone, so ctx's own variables map keeps its entries for all
        // nodes.
        JSONObject variables = ctx.getVariables().clone();
        removeUnusedVariables(variables,nodeIds);
        removeInvisibleVariables(variables);
        // removeUnusedErrors returns ctx's own object when no trimming applies, and a trimmed
        // clone otherwise.
        JSONObject errors = removeUnusedErrors(ctx.getErrors(),nodeIds);
        JSONObject syncData = new JSONObject();
        // Empty maps are left out, so a result with nothing to report is an empty object.
        if( !variables.isEmpty() ){
            syncData.put(WfConsts.SyncTypeEnum.VARIABLES.getCode(), variables);
        }
        if( !errors.isEmpty() ){
            syncData.put(WfConsts.SyncTypeEnum.ERRORS.getCode(), errors);
        }
        return syncData;
    }

    /**
     * Removes every key not listed in nodeIds, matching exactly through HashSet.removeAll. It does
     * nothing when either side is empty, so an empty nodeIds keeps all entries.
     */
    private static void removeUnusedVariables(JSONObject variables,List<String> nodeIds){
        if( variables.isEmpty() || nodeIds.isEmpty() ){
            return;
        }

        HashSet<String> unusedNodeIds = new HashSet<>();
        unusedNodeIds.addAll( variables.keySet() );
        unusedNodeIds.removeAll( nodeIds );
        Iterator<String> iterator = unusedNodeIds.iterator();
        while(iterator.hasNext()){
            variables.remove( iterator.next() );
        }
    }

    /**
     * Each value must be a JSONArray. Entries are dropped only when their option map has visible
     * equal to Boolean.FALSE; entries without option or without visible stay.
     */
    private static void removeInvisibleVariables(JSONObject variables){
        for(Object value : variables.values()){
            JSONArray fieldVars = (JSONArray)value;
            //移除visible为false的变量
            fieldVars.removeIf(v -> ((JSONObject) v).get("option") != null && ((Map)((JSONObject) v).get("option")).get("visible") != null && ((Map)((JSONObject) v).get("option")).get("visible") == Boolean.FALSE);
        }


    }

    /**
     * Same rule as removeUnusedVariables, except that keys are removed from a clone and the input
     * is returned as is when either side is empty.
     */
    private static JSONObject removeUnusedErrors(JSONObject errors, List<String> nodeIds){
        if( errors.isEmpty() || nodeIds.isEmpty() ){
            return errors;
        }

        HashSet<String> unusedNodeIds = new HashSet<>(64);
        unusedNodeIds.addAll( errors.keySet() );
        unusedNodeIds.removeAll( nodeIds );

        Iterator<String> iterator = unusedNodeIds.iterator();
        JSONObject clone = errors.clone();
        while(iterator.hasNext()){
            clone.remove( iterator.next() );
        }
        return clone;
    }

    /**
     * 将发布结果同步到设计器
     * @param noCodeWfMetaData
     * @param procPublishResult
     * @param ctx
     * @return
     */
    public static JSONObject buildSyncDataFromPublish(NoCodeWfMetaData noCodeWfMetaData, ProcPublishResult procPublishResult, WfDesignerCtx ctx) {
        // The items are copied so matched ones can be removed without changing the publish
        // result's own list.
        JSONObject errors = new JSONObject();
        Iterator<NoCodeWfGraphCell> iterator = WfModelIteratorHelper.getIterator(noCodeWfMetaData, ctx);
        List<ValidateResultItem> items = new ArrayList<>(procPublishResult.getValidateResult());
        NoCodeWfGraphCell startNode = null;
        while (iterator.hasNext()) {
            NoCodeWfGraphCell next = iterator.next();
            // Cells that are not nodes, or that have a blank id or name, are skipped; the first
            // node kept becomes the holder for leftover items.
            if (!(next instanceof NoCodeWfNode) || StringUtils.isBlank(next.getId()) ||  StringUtils.isBlank(((NoCodeWfNode)next).getName())  ) {
                continue;
            }
            if(startNode == null){
                startNode = next;
            }
            NoCodeWfNode node = (NoCodeWfNode)next;
            ValidateResultItem validateResultItem = findValidateResultItem(items, node);
            // Attaches only the first item whose node id matches this node and requires some item
            // to carry this node's name. So a node gets at most one error, and further items for
            // it stay in the list for the holder. The matched item is removed so it does not also
            // reach the holder.
            if(validateResultItem !=   null && items.stream().anyMatch(e -> node.getName().equalsIgnoreCase(e.getNodeName()))){
                JSONArray theErrors = new JSONArray();
                JSONObject err = new JSONObject();
                err.put(KEY_TYPE, KEY_ERRORS);
                err.put(KEY_MSG, validateResultItem.getMessage());
                err.put(KEY_PROP, validateResultItem.getProperty());
                theErrors.add(err);
                errors.put(node.getId(), theErrors);
                items.remove(validateResultItem);
            }

        }
        otherErrorPutAtStartNode(startNode, items, errors);

        JSONObject syncData = new JSONObject();
        if( !errors.isEmpty() ){
            syncData.put(WfConsts.SyncTypeEnum.ERRORS.getCode(), errors);
        }
        return syncData;
    }

    /**
     * Returns the first item whose node id equals the node's id ignoring case, or null when none
     * does.
     */
    private static ValidateResultItem findValidateResultItem(List<ValidateResultItem> validateResultItems, NoCodeWfNode node){
        Optional<ValidateResultItem> first = validateResultItems.stream().filter(e -> node.getId().equalsIgnoreCase(e.getNodeId())).findFirst();
        if( first.isPresent() ){
            return first.get();
        }
        return null;
    }

    /**
     * Collects every remaining item as a message-only entry with no prop under the holder's id,
     * replacing any array already stored there. It does nothing when no holder was found or no
     * item is left.
     */
    private static void otherErrorPutAtStartNode(NoCodeWfGraphCell startNode, List<ValidateResultItem> items, JSONObject errors){
        if(startNode != null && items.size() > 0){
            JSONArray theErrors = new JSONArray();
            for(ValidateResultItem item :items){
                JSONObject err = new JSONObject();
                err.put(KEY_TYPE, KEY_ERRORS);
                err.put(KEY_MSG, item.getMessage());
                theErrors.add(err);
            }
            errors.put(startNode.getId(), theErrors);
        }
    }

    /**
     * Sums the per-node counts from the result's errors map and ignores values that are not
     * arrays. A missing or empty map gives 0.
     */
    public static int calcErrorCount(JSONObject syncData){
        JSONObject errors = (JSONObject)syncData.get(WfConsts.SyncTypeEnum.ERRORS.getCode());
        if( errors == null || errors.isEmpty() ){
            return 0;
        }

        int iCount  = 0;

        for(Map.Entry<String, Object> entry : errors.entrySet()) {
            Object nodeData = entry.getValue();
            if(nodeData instanceof JSONArray){
                JSONArray nodeErrors = (JSONArray)nodeData;
                if(nodeErrors != null){
                    iCount += getErrorCountWithSub(nodeErrors);
                }
            }

        }

        return iCount;
    }

    /**
     * An entry whose msg is a JSONObject counts the sizes of all arrays inside it instead of 1,
     * e.g. msg {a:[x,y], b:[z]} counts 3, while a string msg counts 1. Elements must be
     * JSONObjects, and the values of a nested msg must be JSONArrays.
     */
    private static int getErrorCountWithSub(JSONArray nodeErrors){
        int size = 0;
        for(Object nodeError : nodeErrors){
            JSONObject err = (JSONObject)nodeError;
            Object msg = err.get("msg");
            if(msg instanceof JSONObject ){
                JSONObject msgSubs = (JSONObject)msg;
                for(Object value : msgSubs.values()){
                    JSONArray subErrs = (JSONArray)value;
                    size += subErrs.size();
                }
            }else {
                size += 1;
            }
        }
        return size;
    }



    private static void buildVariable(WfDesignerCtx ctx, JSONObject variables, NoCodeWfGraphCell node, WfDesignerMetaSyncEvent syncArgs,
                                      NoCodeWfMetaData ncMetaData, NoCodeWfMetaData oldNcMetaData) {
        // Must come before getSync, so the handler's constructor picks up this same map as its
        // variables field.
        syncArgs.getParam().put(WfConsts.SyncTypeEnum.VARIABLES.getCode(), variables);
        IWfModelSync sync = getSync(ctx, node, syncArgs, ncMetaData, oldNcMetaData);
        sync.buildVariable(variables, node);
    }

    private static void buildError(WfDesignerCtx ctx, JSONObject errors, NoCodeWfGraphCell node, WfDesignerMetaSyncEvent syncArgs, NoCodeWfMetaData ncMetaData) {
        // The handler gets the errors map to fill and the variables built so far in this pass,
        // which include this node's when variables are requested; it gets no old metadata.
        syncArgs.getParam().put(WfConsts.SyncTypeEnum.ERRORS.getCode(), errors);
        syncArgs.getParam().put(WfConsts.SyncTypeEnum.VARIABLES.getCode(), ctx.getVariables());
        IWfModelSync sync = getSync(ctx, node, syncArgs, ncMetaData, null);
        sync.buildError(errors, node);
    }

    /**
     * Picks a handler by runtime type in the order written, so a cell matching several types gets
     * the first one, and unmatched cells get WfModelCommonSync. Only the notify, calculate,
     * update-bill, new-bill and query-data handlers receive the old metadata. A null cell throws
     * KDBizException.
     */
    private static IWfModelSync getSync(WfDesignerCtx ctx, NoCodeWfGraphCell node, WfDesignerMetaSyncEvent syncArgs, NoCodeWfMetaData ncMetaData, NoCodeWfMetaData oldNcMetaData) {
        if (node == null) {
            throw new KDBizException("no sync");
        }
        if (node instanceof NoCodeWfNodeStart) {
            return new WfModelStartSync(ctx, syncArgs, ncMetaData);
        } else if (node instanceof NoCodeWfEdge) {
            return new WfModelSequenceEdgeSync(ctx, syncArgs, ncMetaData);
        } else if (node instanceof NoCodeWfNodeNotify) {
            return new WfModelNotifySync(ctx, syncArgs, ncMetaData, oldNcMetaData);
        } else if (node instanceof NoCodeWfNodeEnd) {
            return new WfModelEndSync(ctx, syncArgs, ncMetaData);
        } else if (node instanceof NoCodeWfNodeAudit) {
            return new WfModelAuditSync(ctx, syncArgs, ncMetaData);
        } else if (node instanceof NoCodeWfNodeCalculate) {
            return new WfModelCalculateSync(ctx, syncArgs, ncMetaData, oldNcMetaData);
        } else if (node instanceof NoCodeWfNodeUpdateBill) {
            return new WfModelUpdateBillSync(ctx, syncArgs, ncMetaData, oldNcMetaData);
        } else if (node instanceof NoCodeWfNodeNewBill) {
            return new WfModelNewBillSync(ctx, syncArgs, ncMetaData, oldNcMetaData);
        } else if (node instanceof NoCodeWfNodeQueryData) {
            return new WfModelQueryDataSync(ctx, syncArgs, ncMetaData, oldNcMetaData);
        } else if (node instanceof NoCodeWfNodeGateway) {
            return new WfModelGatewaySync(ctx, syncArgs, ncMetaData);
        } else if (node instanceof NoCodeWfNodeJudge) {
            return new WfModelJudgeSync(ctx, syncArgs, ncMetaData);
        } else if (node instanceof NoCodeWfNodeUserInput) {
            return new WfModelUserInputSync(ctx, syncArgs, ncMetaData);
        } else {
            return new WfModelCommonSync(ctx, syncArgs, ncMetaData);
        }
    }

    /**
     * The class holds only static members, and its constructor always throws.
     */
    private WfModelSync() {
        throw new IllegalStateException("WfModelSync class");
    }
}
