/*
 * Converts a notification node. The display copy carries the notify type and receiver unchanged. A
 * new version is needed when the content or notify type differs, or when ParticipantHelper, given
 * the designer context and metadata, reports that the receivers differ.
 */
package kd.bos.nocode.wf.designer.convert.node;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaData;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeNotify;
import kd.bos.nocode.wf.designer.helper.ParticipantHelper;
import kd.bos.nocode.wf.designer.helper.WfDesignerCtx;

public class WfModelNotifyConvert extends AbstractWfModelNodeConvert<NoCodeWfNodeNotify> {

    public WfModelNotifyConvert(WfDesignerCtx ctx, NoCodeWfMetaData ncMetaData) {
        super(ctx, ncMetaData);
    }

    @Override
    protected NoCodeWfNodeNotify convertTo_CreateNode() {
        return new NoCodeWfNodeNotify();
    }

    @Override
    protected boolean convertTo_disp(NoCodeWfNodeNotify node, NoCodeWfNodeNotify disp) {
        // 通知类型
        disp.setNotifytype(node.getNotifytype());
        //处理人
        disp.setReceiver(node.getReceiver());
        return true;
    }

    @Override
    protected boolean isNeedPublishNewVersion(NoCodeWfNodeNotify node, NoCodeWfNodeNotify oldNode) {

        // A missing node on either side always forces a new version.
        if(oldNode == null || node == null){
            return true;
        }

        if(!StringUtils.equals(node.getContent(), oldNode.getContent())){
            return true;
        }

        if(!StringUtils.equals(node.getNotifytype(), oldNode.getNotifytype())){
            return true;
        }

        if(ParticipantHelper.isDiff(node, node.getReceiver(), oldNode, oldNode.getReceiver(), this.ctx, this.ncMetaData)){
            return true;
        }
        return false;
    }
}
