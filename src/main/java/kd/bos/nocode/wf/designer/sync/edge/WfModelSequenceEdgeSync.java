/*
 * Reuses WfModelCommonSync unchanged and passes the context, sync event and metadata through its
 * constructor, so sequence edges get a type of their own that keeps the fallback's no-op variable
 * and error hooks.
 */
package kd.bos.nocode.wf.designer.sync.edge;

import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaData;
import kd.bos.nocode.ext.wf.control.events.WfDesignerMetaSyncEvent;
import kd.bos.nocode.wf.designer.helper.WfDesignerCtx;
import kd.bos.nocode.wf.designer.sync.WfModelCommonSync;

/**
 * Sequence edges expose no variables and produce no errors.
 */
public class WfModelSequenceEdgeSync extends WfModelCommonSync {

    public WfModelSequenceEdgeSync(WfDesignerCtx ctx, WfDesignerMetaSyncEvent syncArgs,
        NoCodeWfMetaData ncMetaData) {
        super(ctx, syncArgs, ncMetaData);
    }
}
