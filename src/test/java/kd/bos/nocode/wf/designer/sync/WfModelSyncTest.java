/*
 * Checks how the designer's sync data is built: the counting of nested error entries, the placing
 * of publish validation results onto nodes, and the variables map a node gets. Two tests run on
 * small models written inline; the third edits the sample process from example/state.json, then
 * saves and syncs it before reading one node's variables.
 */
package kd.bos.nocode.wf.designer.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaData;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaHelper;
import kd.bos.nocode.ext.wf.control.events.WfDesignerMetaSyncEvent;
import kd.bos.nocode.wf.designer.convert.WfModelConvert;
import kd.bos.nocode.wf.designer.helper.WfDesignerCtx;
import kd.bos.servicehelper.workflow.NoCodeWorkflowServiceHelper;
import kd.bos.standin.State;
import kd.bos.workflow.api.model.ProcPublishResult;
import kd.bos.workflow.api.model.ValidateResultItem;

class WfModelSyncTest {

    @Test
    void countsErrorsAndPlacesPublishErrors() {
        // Count traced: under a, the entry with msg 'x' counts 1 and the entry whose msg is an
        // object counts its leaves, 2 under c1 plus 1 under c2, so 3; b is empty; total 4.
        JSONObject syncData = JSON.parseObject("{errors:{a:[{msg:'x'},{msg:{c1:[{msg:'y'},{msg:'z'}],c2:[{msg:'w'}]}}],b:[]}}");
        assertEquals(4, WfModelSync.calcErrorCount(syncData));
        // Data without an errors key counts as zero.
        assertEquals(0, WfModelSync.calcErrorCount(new JSONObject()));

        NoCodeWfMetaData model = NoCodeWfMetaHelper.deserializeFromMap(JSON.parseObject(
                "{id:'p',name:'p',nodes:[{type:'start',id:'s',name:'开始'},{type:'audit',id:'a',name:'审批',parentId:'s'},"
                        + "{type:'end',id:'e',parentId:'a'}]}"), null);
        ProcPublishResult result = new ProcPublishResult();
        result.getValidateResult().add(item("a", "审批", "审批人无效"));
        // This item carries no node name and belongs to the end node e.
        result.getValidateResult().add(item("e", null, "节点名称不能为空"));
        JSONObject errors = WfModelSync.buildSyncDataFromPublish(model, result, new WfDesignerCtx()).getJSONObject("errors");
        assertEquals("审批人无效", errors.getJSONArray("a").getJSONObject(0).getString("msg"));
        // The item's property comes through under the key "prop".
        assertEquals("participant", errors.getJSONArray("a").getJSONObject(0).getString("prop"));
        // The error reported for e, which has no name in the model, is expected under the start
        // node s.
        assertEquals("节点名称不能为空", errors.getJSONArray("s").getJSONObject(0).getString("msg"));
        // Wrapped back under an errors key, the two items count as 2, so the result holds no other
        // error entries.
        assertEquals(2, WfModelSync.calcErrorCount(JSON.parseObject("{errors:" + errors + "}")));
    }

    /**
     * Every item built here has the property "participant"; only node, name and message vary.
     */
    private static ValidateResultItem item(String nodeId, String nodeName, String message) {
        ValidateResultItem item = new ValidateResultItem();
        item.setNodeId(nodeId);
        item.setNodeName(nodeName);
        item.setProperty("participant");
        item.setMessage(message);
        return item;
    }

    @Test
    void leavesHiddenVariablesOutOfTheSyncData() throws Exception {
        State.loadFile(Path.of("example/state.json"));
        JSONObject data = State.find("processModels", "id", "7001").getJSONObject("data");
        // Sets an assignment on the first setting of the fifth node in the sample before the model
        // is deserialized.
        data.getJSONArray("nodes").getJSONObject(4).getJSONArray("setting").getJSONObject(0).put("assignment", "${model.customer}");
        NoCodeWfMetaData model = NoCodeWfMetaHelper.deserializeFromMap(data, null);
        WfDesignerCtx ctx = new WfDesignerCtx();
        ctx.setAppId("app1");
        // Here the save path prepares the model, with no third argument, in place of the fixup
        // used in VariableHelperTest.
        WfModelConvert.onBeforeSave(ctx, model, null);
        ctx.setMacros(NoCodeWorkflowServiceHelper.getNodeMacros(NoCodeWfMetaHelper.serializeToString(model), "ExecuteResult"));
        // Built like VariableHelperTest's event, but with false as the last argument.
        WfDesignerMetaSyncEvent all = new WfDesignerMetaSyncEvent(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new HashMap<>(), false);

        JSONObject variables = WfModelSync.buildSyncData(ctx, model, model, all).getJSONObject("variables");
        // update1 must list exactly these three values, in this order.
        assertEquals(List.of("${proc.update1.NodeName}", "${proc.update1.f_order_ExecuteResult.customer}",
                "${proc.update1.f_order_ExecuteResult.id}"), values(variables, "update1"));
    }

    private static List<String> values(JSONObject variables, String nodeId) {
        // Collects the "value" string of each entry under the node, in order; a node with no entry
        // gives a null array and a NullPointerException.
        return variables.getJSONArray(nodeId).stream().map(v -> ((JSONObject) v).getString("value")).collect(Collectors.toList());
    }
}
