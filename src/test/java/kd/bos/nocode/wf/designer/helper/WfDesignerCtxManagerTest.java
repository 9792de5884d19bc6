package kd.bos.nocode.wf.designer.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.form.PageCache;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfNode;
import kd.bos.workflow.api.model.NodeMacro;

class WfDesignerCtxManagerTest {

    private static WfDesignerCtx ctxWithState(PageCache pageCache) {
        pageCache.put("bizappid", "app1");
        WfDesignerCtx ctx = WfDesignerCtxManager.use(pageCache);
        ctx.getVariables().put("n1", new JSONArray(List.of("v")));
        ctx.getErrors().put("n2", new JSONArray(List.of("e")));
        ctx.getNeedPublishNewVersionNodeIds().add("n1");
        NodeMacro macro = new NodeMacro();
        macro.setNodeId("AuDit1");
        macro.setNumber("m1");
        ctx.setMacros(List.of(macro));
        return ctx;
    }

    @Test
    void contextSurvivesThePageCacheAndASaveClearsWaitingNodeIds() {
        PageCache pageCache = new PageCache();
        WfDesignerCtxManager.endUse(pageCache, ctxWithState(pageCache));

        WfDesignerCtx ctx = WfDesignerCtxManager.use(pageCache);
        assertEquals("app1", ctx.getAppId());
        assertEquals("v", ctx.getVariables().getJSONArray("n1").get(0));
        assertEquals("e", ctx.getErrors().getJSONArray("n2").get(0));
        assertEquals(1, ctx.getNeedPublishNewVersionNodeIds().size());
        assertEquals("m1", ctx.getMacros().get(0).getNumber());

        WfDesignerCtxManager.endUse(pageCache, ctx, true);
        assertTrue(WfDesignerCtxManager.use(pageCache).getNeedPublishNewVersionNodeIds().isEmpty());
    }

    @Test
    void macroIsFoundByNodeIdIgnoringCase() {
        WfDesignerCtx ctx = ctxWithState(new PageCache());
        NoCodeWfNode node = new NoCodeWfNode();
        node.setId("audit1");
        assertEquals("m1", ctx.getMacroByNode(node).getNumber());
        node.setId("audit2");
        assertNull(ctx.getMacroByNode(node));
    }
}
