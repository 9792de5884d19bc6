/*
 * Passes the context, sync event and metadata to AbstractWfModelSync and fills its three hooks
 * with no-ops. hasVar answers false, and genVars and genErrors leave the arrays they are given as
 * they were.
 */
package kd.bos.nocode.wf.designer.sync;

import com.alibaba.fastjson.JSONArray;

import kd.bos.nocode.ext.metadata.wf.NoCodeWfGraphCell;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaData;
import kd.bos.nocode.ext.wf.control.events.WfDesignerMetaSyncEvent;
import kd.bos.nocode.wf.designer.helper.WfDesignerCtx;

/**
 * Cells of a kind without a sync of their own expose no variables and produce no errors.
 */
public class WfModelCommonSync extends AbstractWfModelSync<NoCodeWfGraphCell> {

    public WfModelCommonSync(WfDesignerCtx ctx, WfDesignerMetaSyncEvent syncArgs,
        NoCodeWfMetaData ncMetaData) {
        super(ctx, syncArgs, ncMetaData);
    }

    @Override
    protected boolean hasVar(NoCodeWfGraphCell node) {
        return false;
    }

    /**
     * Appends nothing, so any entries already in fieldVars stay untouched.
     */
    @Override
    protected void genVars(NoCodeWfGraphCell node, JSONArray fieldVars) {
    }

    @Override
    protected void genErrors(NoCodeWfGraphCell node, JSONArray errors) {
    }
}
