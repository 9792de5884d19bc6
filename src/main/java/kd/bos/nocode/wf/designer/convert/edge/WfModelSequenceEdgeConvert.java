/*
 * Adds nothing to WfModelCommonConvert, whose load and save hooks are empty, so it only passes the
 * context and metadata through.
 */
package kd.bos.nocode.wf.designer.convert.edge;

import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaData;
import kd.bos.nocode.wf.designer.convert.node.WfModelCommonConvert;
import kd.bos.nocode.wf.designer.helper.WfDesignerCtx;

/**
 * Sequence edges pass through load and save unchanged.
 */
public class WfModelSequenceEdgeConvert extends WfModelCommonConvert {

    public WfModelSequenceEdgeConvert(WfDesignerCtx ctx, NoCodeWfMetaData ncMetaData) {
        super(ctx, ncMetaData);
    }
}
