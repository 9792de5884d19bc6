/*
 * Synchronizes the workflow's end node, which exposes no variables and has no validation rules.
 */
package kd.bos.nocode.wf.designer.sync.node;

import com.alibaba.fastjson.JSONArray;

import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaData;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeEnd;
import kd.bos.nocode.ext.wf.control.events.WfDesignerMetaSyncEvent;
import kd.bos.nocode.wf.designer.helper.WfDesignerCtx;
import kd.bos.nocode.wf.designer.sync.AbstractWfModelSync;

public class WfModelEndSync extends AbstractWfModelSync<NoCodeWfNodeEnd> {
    public WfModelEndSync(WfDesignerCtx ctx, WfDesignerMetaSyncEvent syncArgs,
        NoCodeWfMetaData ncMetaData) {
        super(ctx, syncArgs, ncMetaData);
    }

    /**
     * Returning false means the node offers no variables to other nodes; genVars is left empty to
     * match.
     */
    @Override
    protected boolean hasVar(NoCodeWfNodeEnd node) {
        return false;
    }

    @Override
    protected void genVars(NoCodeWfNodeEnd node, JSONArray fieldVars) {
    }

    @Override
    protected void genErrors(NoCodeWfNodeEnd node, JSONArray errors) {
    }
}
