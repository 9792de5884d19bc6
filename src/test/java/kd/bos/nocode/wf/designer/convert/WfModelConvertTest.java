/*
 * Tests WfModelConvert's save and load hooks on models built from JSON node snippets. model joins
 * the snippets into a nodes array and deserializes them through NoCodeWfMetaHelper; START is a
 * start node on f_order fired by bill submit on create, and END is an end node under it.
 * onBeforeSave compares a model with its previous version, sets isNeedPublishNewVersion, records
 * changed node ids in the context, and rewrites node settings into their stored form. onAfterLoad
 * fills each node's disp object and the start node's published flag. State is reloaded and a
 * context for app1 is created before every test.
 */
package kd.bos.nocode.wf.designer.convert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaData;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaHelper;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeAudit;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeJudge;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeStart;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeUpdateBill;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeUserInput;
import kd.bos.nocode.mservice.NoCodeDefValueCalculatorService;
import kd.bos.nocode.restapi.api.model.DecisionOption;
import kd.bos.nocode.servicehelper.ServiceFactory;
import kd.bos.nocode.wf.designer.helper.WfDesignerCtx;
import kd.bos.standin.State;

class WfModelConvertTest {

    private static final String START = "{type:'start',id:'s',itemId:'s',name:'开始',formId:'f_order',fireKind:'billSubmit',fireType:'create'}";

    private static final String END = "{type:'end',id:'e',itemId:'e',name:'结束',parentId:'s'}";

    private WfDesignerCtx ctx;

    @BeforeEach
    void setUp() throws Exception {
        State.loadFile(Path.of("example/state.json"));
        ctx = new WfDesignerCtx();
        ctx.setAppId("app1");
    }

    private static NoCodeWfMetaData model(String name, String... nodes) {
        return NoCodeWfMetaHelper.deserializeFromMap(JSON.parseObject("{id:'p',name:'" + name + "',nodes:[" + String.join(",", nodes) + "]}"), null);
    }

    private boolean needsNewVersion(NoCodeWfMetaData model, NoCodeWfMetaData old) {
        // The decision is written onto the new model, so the flag is read from model and not from
        // old.
        WfModelConvert.onBeforeSave(ctx, model, old);
        return model.isNeedPublishNewVersion();
    }

    @Test
    void decidesWhenANewVersionIsNeeded() {
        // With no previous model, a flow of only start and end still needs no new version.
        assertFalse(needsNewVersion(model("p", START, END), null), "only start and end, even when new");
        String gateway = "{type:'gateway',id:'g',itemId:'g',name:'分支',parentId:'s',parentIds:'a,b'}";
        assertFalse(needsNewVersion(model("p", START, gateway, END), model("p", START, gateway, END)));
        // Changing the model name alone is enough to need a new version.
        assertTrue(needsNewVersion(model("q", START, gateway, END), model("p", START, gateway, END)), "renamed");
        String service = "{type:'autoMicroSrv',id:'m',itemId:'m',name:'服务',parentId:'s'}";
        // A node id missing from the old model needs a new version, yet the common converter used
        // for this service node adds no id to the context's list.
        assertTrue(needsNewVersion(model("p", START, gateway, service, END), model("p", START, gateway, END)), "a new node id");
        assertEquals(List.of(), List.copyOf(ctx.getNeedPublishNewVersionNodeIds()), "the common converter flags no node");
        // Changing the gateway's parentIds from a,b to a needs a new version and records g as the
        // changed node.
        assertTrue(needsNewVersion(model("p", START, gateway.replace("a,b", "a"), END), model("p", START, gateway, END)));
        assertEquals(List.of("g"), List.copyOf(ctx.getNeedPublishNewVersionNodeIds()));
        // Changing the start node's fireType from create to update also needs a new version.
        assertTrue(needsNewVersion(model("p", START.replace("create", "update"), gateway, END), model("p", START, gateway, END)));
        String query = "{type:'queryData',id:'q',itemId:'q',name:'查找',parentId:'s',queryModel:'byfilter',formId:'f_order',orderby:'amount',topNumber:'1'}";
        assertFalse(needsNewVersion(model("p", START, query, END), model("p", START, query, END)));
        // For a query node, a different topNumber (1 to 5) counts as a change, while an identical
        // node does not.
        assertTrue(needsNewVersion(model("p", START, query.replace("'1'", "'5'"), END), model("p", START, query, END)), "another top number");
    }

    @Test
    void preparesNodesForSaving() {
        String audit = "{type:'audit',id:'a',itemId:'a',name:'审批',parentId:'s',decisionOptions:[{number:'Stop',name:'终止',terminateFlow:true}]}";
        String judge = "{type:'judge',id:'j',itemId:'j',name:'大额',parentId:'a',filter:[{fieldName:'${model.amount}',compareType:'greater',value:'1000'},"
                + "{fieldName:'${model.title}',compareType:'equal',value:'补货'}]}";
        // The start form is given as app2,f_order and fired by a timer, to check how both are
        // rewritten for saving.
        NoCodeWfMetaData model = model("p", START.replace("f_order", "app2,f_order").replace("billSubmit", "timer"), audit, judge, END);
        WfModelConvert.onBeforeSave(ctx, model, null);

        NoCodeWfNodeStart start = NoCodeWfMetaHelper.getStartNode(model);
        // Saving strips the app prefix and keeps the plain form id, and for a timer start the
        // fireType is cleared to null.
        assertEquals("f_order", start.getFormId());
        assertNull(start.getFireType());
        List<DecisionOption> options = ((NoCodeWfNodeAudit) model.getNodes().get(1)).getDecisionOptions();
        // The single option with terminateFlow gets audit type TERMINATE, and a second option of
        // type REJECT is present after saving; both get notify type mc.
        assertEquals(List.of("TERMINATE", "REJECT"), options.stream().map(DecisionOption::getAuditType).collect(Collectors.toList()));
        assertEquals(List.of("mc", "mc"), options.stream().map(DecisionOption::getNotifyType).collect(Collectors.toList()));
        NoCodeWfNodeJudge judgeNode = (NoCodeWfNodeJudge) model.getNodes().get(2);
        // The judge expression must equal what the calculator service builds from the filter after
        // a round trip to a list of maps.
        NoCodeDefValueCalculatorService calculator = (NoCodeDefValueCalculatorService) ServiceFactory.getService("NoCodeDefValueCalculatorService");
        assertEquals(calculator.getFilterInfo(SerializationUtils.fromJsonStringToList(SerializationUtils.toJsonString(judgeNode.getFilter()), Map.class)),
                judgeNode.getExpression());

        // Once one condition uses between, the calculator cannot build the filter, and saving
        // leaves the expression null instead of failing.
        judgeNode.getFilter().get(0).setCompareType("between");
        WfModelConvert.onBeforeSave(ctx, model, null);
        assertNull(judgeNode.getExpression(), "a filter the calculator cannot read");
    }

    @Test
    void showsAnotherAppsStartFormWithItsApp() {
        // Moving f_customer into app2 makes it a form of another app for this app1 context.
        State.find("forms", "id", "f_customer").put("appId", "app2");
        NoCodeWfMetaData model = model("p", START.replace("f_order", "f_customer"), END);
        WfModelConvert.onAfterLoad(ctx, model);
        NoCodeWfNodeStart start = NoCodeWfMetaHelper.getStartNode(model);
        // After loading, the form id gets its app prefix back, disp carries the form's name, and
        // the start node is not published.
        assertEquals("app2,f_customer", start.getFormId());
        assertEquals("客户", ((NoCodeWfNodeStart) start.getDisp()).getFormId());
        assertFalse(start.isPublished());

        // An updateBill node that triggers process 7001 marks the start node published, and its
        // disp shows the process name in place of the id.
        NoCodeWfMetaData triggering = model("p", START, "{type:'updateBill',id:'u',itemId:'u',name:'回写',parentId:'s',refNodeId:'s',triggerProcess:'7001'}");
        WfModelConvert.onAfterLoad(ctx, triggering);
        assertTrue(NoCodeWfMetaHelper.getStartNode(triggering).isPublished());
        assertEquals("订单审批", ((NoCodeWfNodeUpdateBill) triggering.getNodes().get(1).getDisp()).getTriggerProcess());

        // a reference to a node without a form shows no form
        NoCodeWfMetaData onAudit = model("p", START, "{type:'audit',id:'a',itemId:'a',name:'审批',parentId:'s'}",
                "{type:'userInput',id:'i',itemId:'i',name:'录入',parentId:'a',refNodeId:'a'}",
                "{type:'updateBill',id:'u',itemId:'u',name:'回写',parentId:'i',refNodeId:'a'}");
        // Both refNodeId values point to audit node a, which has no form, so the disp of each
        // referring node drops the reference.
        WfModelConvert.onAfterLoad(ctx, onAudit);
        assertNull(((NoCodeWfNodeUserInput) onAudit.getNodes().get(2).getDisp()).getRefNodeId());
        assertNull(((NoCodeWfNodeUpdateBill) onAudit.getNodes().get(3).getDisp()).getRefNodeId());
    }
}
