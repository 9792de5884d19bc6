/*
 * Checks that the designer's variable lookups respect where a node sits in the flow and can
 * resolve the form behind a reference variable. Before each test the sample process (the
 * processModels record with id "7001" in example/state.json) is loaded and a designer context is
 * built for it in the order the designer uses on opening: out params fixed up, node macros
 * computed from the serialized model, then sync data built. The tests then query VariableHelper
 * with that model, that context and ctx.getVariables().
 */
package kd.bos.nocode.wf.designer.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSONObject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaData;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaHelper;
import kd.bos.nocode.ext.wf.control.events.WfDesignerMetaSyncEvent;
import kd.bos.nocode.wf.designer.convert.WfModelConvert;
import kd.bos.nocode.wf.designer.sync.WfModelSync;
import kd.bos.servicehelper.workflow.NoCodeWorkflowServiceHelper;
import kd.bos.standin.State;

class VariableHelperTest {

    /**
     * Replaced by setUp before every test, so no test sees another's model.
     */
    private NoCodeWfMetaData model;

    private WfDesignerCtx ctx;

    /** The sample process with its variables built, as the designer holds them after opening it. */
    static WfDesignerCtx synced(NoCodeWfMetaData model) {
        WfDesignerCtx ctx = new WfDesignerCtx();
        ctx.setAppId("app1");
        // Out params are fixed up first because the next line serializes the model to compute
        // macros, and those macros then reflect the fixed-up model.
        WfModelConvert.fixupOutParams(ctx, model);
        ctx.setMacros(NoCodeWorkflowServiceHelper.getNodeMacros(NoCodeWfMetaHelper.serializeToString(model), "ExecuteResult"));
        // The same model is passed as both model arguments; the event carries three empty lists,
        // an empty map and true.
        WfModelSync.buildSyncData(ctx, model, model, new WfDesignerMetaSyncEvent(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new HashMap<>(), true));
        return ctx;
    }

    static NoCodeWfMetaData sample() throws Exception {
        // The path is relative to the working directory the tests run in.
        State.loadFile(Path.of("example/state.json"));
        // Takes the "data" object of the matching record and deserializes it with no second
        // argument.
        return NoCodeWfMetaHelper.deserializeFromMap(State.find("processModels", "id", "7001").getJSONObject("data"), null);
    }

    /**
     * Running before each test gives every test a freshly loaded model and a context built from
     * it, so changes made by one test don't carry over.
     */
    @BeforeEach
    void setUp() throws Exception {
        model = sample();
        ctx = synced(model);
    }

    @Test
    void findsVariablesOnlyUpToTheCurrentNode() {
        // An output of the calc1 node, reached through its ExecuteResult.
        String discount = "${proc.calc1.ExecuteResult.discount_c1}";
        // Titles are the value type in brackets followed by the field's name.
        assertEquals("[数字]折后金额", VariableHelper.getVarTitle(VariableHelper.findVariable("update1", discount, ctx.getVariables(), model, ctx)));
        assertEquals("[数字]折后金额", VariableHelper.getVarTitle(VariableHelper.findVariable("calc1", discount, ctx.getVariables(), model, ctx)));
        // audit1 gets null for calc1's output, while the process-level ${proc.procName} on the
        // next line is still found there.
        assertNull(VariableHelper.findVariable("audit1", discount, ctx.getVariables(), model, ctx));
        assertEquals("[文本]流程名称", VariableHelper.getVarTitle(VariableHelper.findVariable("audit1", "${proc.procName}", ctx.getVariables(), model, ctx)));
    }

    @Test
    void findsTheFormOfAReferenceVariableFromThreeSources() {
        // The same form is expected whether the field is found through the context's variables or,
        // below, through an empty variables object, and then through update1's output path.
        assertEquals("f_customer", VariableHelper.getFormIdFromRefbillVariable("audit1", "${model.customer}", ctx.getVariables(), model, ctx));
        JSONObject none = new JSONObject();
        assertEquals("f_customer", VariableHelper.getFormIdFromRefbillVariable("audit1", "${model.customer}", none, model, ctx));
        assertEquals("f_customer", VariableHelper.getFormIdFromRefbillVariable("end1",
                "${proc.update1.f_order_ExecuteResult.customer}", none, model, ctx));
        // title, unlike customer, gives no form, so a non-reference field yields null.
        assertNull(VariableHelper.getFormIdFromRefbillVariable("end1", "${proc.update1.f_order_ExecuteResult.title}", none, model, ctx));
        // The start node's record key is the execution's business key, while update1's comes from
        // the id in its own output.
        assertEquals("${execution.businessKey}", VariableHelper.getVarOfNodeFormPkId("StartSignalEvent1", model, ctx.getVariables()));
        assertEquals("${proc.update1.f_order_ExecuteResult.id}", VariableHelper.getVarOfNodeFormPkId("update1", model, ctx.getVariables()));
    }
}
