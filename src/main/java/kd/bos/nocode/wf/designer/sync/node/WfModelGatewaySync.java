/*
 * Synchronizes workflow gateway nodes, which declare no variables and add no errors of their own.
 */
package kd.bos.nocode.wf.designer.sync.node;

import com.alibaba.fastjson.JSONArray;

import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaData;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeGateway;
import kd.bos.nocode.ext.wf.control.events.WfDesignerMetaSyncEvent;
import kd.bos.nocode.wf.designer.helper.WfDesignerCtx;
import kd.bos.nocode.wf.designer.sync.AbstractWfModelSync;

public class WfModelGatewaySync extends AbstractWfModelSync<NoCodeWfNodeGateway> {

    public WfModelGatewaySync(WfDesignerCtx ctx, WfDesignerMetaSyncEvent syncArgs,
        NoCodeWfMetaData ncMetaData) {
        super(ctx, syncArgs, ncMetaData);
    }

    /**
     * Returning false means the gateway offers no variables, which is why genVars and genErrors
     * are empty.
     */
    @Override
    protected boolean hasVar(NoCodeWfNodeGateway node) {
        return false;
    }

    @Override
    protected void genVars(NoCodeWfNodeGateway node, JSONArray fieldVars) {
    }


    @Override
    protected void genErrors(NoCodeWfNodeGateway node, JSONArray errors) {
    }


}
