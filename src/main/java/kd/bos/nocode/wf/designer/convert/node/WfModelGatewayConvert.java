/*
 * Has no display copy, because convertTo_disp writes nothing and returns false. A missing node on
 * either side means a new version is needed; otherwise only the gateway's parent ids are compared.
 */
package kd.bos.nocode.wf.designer.convert.node;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaData;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeGateway;
import kd.bos.nocode.wf.designer.helper.WfDesignerCtx;

/**
 * Gateways have no display copy; a gateway counts as changed when it is new or its parents changed.
 */
public class WfModelGatewayConvert extends AbstractWfModelNodeConvert<NoCodeWfNodeGateway> {

    public WfModelGatewayConvert(WfDesignerCtx ctx, NoCodeWfMetaData ncMetaData) {
        super(ctx, ncMetaData);
    }

    @Override
    protected boolean convertTo_disp(NoCodeWfNodeGateway node, NoCodeWfNodeGateway disp) {
        return false;
    }

    @Override
    protected boolean isNeedPublishNewVersion(NoCodeWfNodeGateway node, NoCodeWfNodeGateway oldNode) {
        if (oldNode == null || node == null) {
            return true;
        }
        // The raw comma-separated strings are compared, so the same parents in another order, such
        // as "a,b" against "b,a", still count as changed.
        return !StringUtils.equals(node.getParentIds(), oldNode.getParentIds());
    }
}
