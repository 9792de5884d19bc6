package kd.bos.nocode.wf.designer.convert.node;

import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaData;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeEnd;
import kd.bos.nocode.wf.designer.helper.WfDesignerCtx;

/**
 * End nodes have no display copy; only a node with no old counterpart counts as changed.
 */
public class WfModelEndConvert extends AbstractWfModelNodeConvert<NoCodeWfNodeEnd> {

    public WfModelEndConvert(WfDesignerCtx ctx, NoCodeWfMetaData ncMetaData) {
        super(ctx, ncMetaData);
    }

    @Override
    protected boolean convertTo_disp(NoCodeWfNodeEnd node, NoCodeWfNodeEnd disp) {
        // An end node has no display copy, so nothing is ever reported as converted.
        return false;
    }

    @Override
    protected boolean isNeedPublishNewVersion(NoCodeWfNodeEnd node, NoCodeWfNodeEnd oldNode) {
        // Only adding or removing an end node calls for a new version. Edits to an existing end
        // node never do.
        return oldNode == null || node == null;
    }
}
