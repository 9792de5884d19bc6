/*
 * Checks the iterator that walks a process model's cells. Nodes are given in the JSON in a
 * shuffled order, yet the iterator must yield them in flow order from the start node, follow them
 * with a node whose parent doesn't exist and then with the edges. The same walk must record in the
 * context which gateway a node belongs to.
 */
package kd.bos.nocode.wf.designer.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.nocode.ext.metadata.wf.NoCodeWfGraphCell;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaData;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaHelper;

class WfModelIteratorHelperTest {

    /** start → gateway g → judges j1, j2; a on j1's branch; join gateway g2 after a and j2; then end. */
    private static final String MODEL = "{id:'p1',name:'p',nodes:["
            + "{type:'end',id:'e',parentId:'g2'},"
            + "{type:'gateway',id:'g2',parentIds:'a,j2'},"
            + "{type:'audit',id:'a',parentId:'j1'},"
            + "{type:'judge',id:'j2',parentId:'g'},"
            + "{type:'judge',id:'j1',parentId:'g'},"
            + "{type:'gateway',id:'g',parentId:'s'},"
            + "{type:'notify',id:'u',parentId:'missing'},"
            + "{type:'start',id:'s'}],"
            + "edges:[{type:'edge',id:'x'}]}";

    @Test
    void walksInFlowOrderAndRecordsGatewayBranches() {
        NoCodeWfMetaData metaData = NoCodeWfMetaHelper.deserializeFromMap(JSON.parseObject(MODEL), null);
        WfDesignerCtx ctx = new WfDesignerCtx();

        Iterator<NoCodeWfGraphCell> iterator = WfModelIteratorHelper.getIterator(metaData, ctx);
        List<String> ids = new ArrayList<>();
        iterator.forEachRemaining(cell -> ids.add(cell.getId()));

        // j2 comes before j1, as in the JSON listing; g2 waits until both a and j2 are out; u and
        // then the edge x come last.
        assertEquals(List.of("s", "g", "j2", "j1", "a", "g2", "e", "u", "x"), ids);
        // Only a, the node on j1's branch, is recorded under g; the judges themselves and the
        // nodes after the join are not.
        assertEquals(Map.of("a", "g"), ctx.getBelongToGatewayNode());
    }
}
