/*
 * Converter for audit nodes, whose display copy carries only the participant. A node counts as
 * changed when its task subject, approver notice, participants or decision options differ from the
 * old node. Before the base change check runs, save normalizes each decision option's audit type
 * and notify channel. It also appends a default reject option to both the new and the old node.
 */
package kd.bos.nocode.wf.designer.convert.node;

import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.message.api.MessageChannels;
import kd.bos.nocode.constant.WfTaskActionEnum;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaData;
import kd.bos.nocode.ext.metadata.wf.info.MsgItem;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeAudit;
import kd.bos.nocode.restapi.api.model.DecisionOption;
import kd.bos.nocode.wf.designer.helper.ParticipantHelper;
import kd.bos.nocode.wf.designer.helper.WfDesignerCtx;
import kd.bos.nocode.wf.designer.pojo.WfAuditTypeEnum;

import org.apache.commons.collections4.CollectionUtils;

public class WfModelAuditConvert extends AbstractWfModelNodeConvert<NoCodeWfNodeAudit> {

    public WfModelAuditConvert(WfDesignerCtx ctx, NoCodeWfMetaData ncMetaData) {
        super(ctx, ncMetaData);
    }

    /**
     * Overrides the reflective creation in the base class with a direct constructor call.
     */
    @Override
    protected NoCodeWfNodeAudit convertTo_CreateNode() {
        return new NoCodeWfNodeAudit();
    }

    @Override
    protected boolean convertTo_disp(NoCodeWfNodeAudit node, NoCodeWfNodeAudit disp) {
        disp.setParticipant(node.getParticipant());
        return true;
    }

    /**
     * A missing node on either side counts as changed, which covers nodes added since the last
     * save.
     */
    @Override
    protected boolean isNeedPublishNewVersion(NoCodeWfNodeAudit node, NoCodeWfNodeAudit oldNode) {
        if (oldNode == null || node == null) {
            return true;
        }
        if (!StringUtils.equals(node.getTaskSubject(), oldNode.getTaskSubject())) {
            return true;
        }
        if (isDiffMsgItem(node.getNotifyApproverMsg(), oldNode.getNotifyApproverMsg())) {
            return true;
        }
        // Participant comparison is delegated to ParticipantHelper, which also receives the
        // context and metadata.
        if (ParticipantHelper.isDiff(node, node.getParticipant(), oldNode, oldNode.getParticipant(), ctx, ncMetaData)) {
            return true;
        }
        if (isDiffDecisionOptions(node.getDecisionOptions(), oldNode.getDecisionOptions())) {
            return true;
        }
        return false;
    }

    @Override
    public void onBeforeSave(NoCodeWfNodeAudit node, NoCodeWfNodeAudit oldNode) {
        // 设置决策选项的审批类型
        List<DecisionOption> decisionOptions = node.getDecisionOptions();
        // The final audit type depends only on terminateFlow: true gives TERMINATE and false gives
        // APPROVE, whatever value the option held before. Every option's notify type is set to the
        // MC message channel number.
        if (CollectionUtils.isNotEmpty(decisionOptions)) {
            decisionOptions.forEach(e -> {
                if (StringUtils.isEmpty(e.getAuditType())) {
                    e.setAuditType(WfAuditTypeEnum.APPROVE.toString());
                }
                if (e.isTerminateFlow()) {
                    e.setAuditType(WfAuditTypeEnum.TERMINATE.toString());
                } else {
                    e.setAuditType(WfAuditTypeEnum.APPROVE.toString());
                }
                e.setNotifyType(MessageChannels.MC.getNumber());
            });
        }
        // 添加默认的驳回操作
        addDefaultRejectDecisionOption(node);
        // The reject option is added to the old node as well, so both lists gain the same trailing
        // entry before super.onBeforeSave compares them.
        addDefaultRejectDecisionOption(oldNode);
        super.onBeforeSave(node, oldNode);
    }

    private void addDefaultRejectDecisionOption(NoCodeWfNodeAudit node) {
        // Appends one reject option on every call, and a null node or null option list is left as
        // is. The appended option is not a default decision, needs no audit message, sends none
        // and does not end the flow.
        Optional.ofNullable(node).map(NoCodeWfNodeAudit::getDecisionOptions).ifPresent(decisionOptions -> {
            DecisionOption rejectOption = new DecisionOption();
            rejectOption.setNumber(WfTaskActionEnum.Reject.toString());
            rejectOption.setName("驳回");
            rejectOption.setAuditType(WfAuditTypeEnum.REJECT.toString());
            rejectOption.setDefaultDecision(false);
            rejectOption.setAuditMessageMustInput(false);
            rejectOption.setTerminateFlow(false);
            rejectOption.setSendMessage(false);
            rejectOption.setMessage("");
            rejectOption.setNotifyType(MessageChannels.MC.getNumber());
            decisionOptions.add(rejectOption);
        });
    }

    private boolean isDiffMsgItem(MsgItem newItem, MsgItem oldItem) {
        // Two missing notices are equal and one missing notice is a difference. Otherwise the
        // notices differ if their check flag or content differs.
        if (newItem == null && oldItem == null) {
            return false;
        }
        if (newItem == null || oldItem == null) {
            return true;
        }
        if (newItem.isCheck() != oldItem.isCheck()) {
            return true;
        }
        if (!StringUtils.equals(newItem.getContent(), oldItem.getContent())) {
            return true;
        }
        return false;
    }

    /**
     * Uses List.equals, so order matters and each pair must be equal by DecisionOption.equals. For
     * example, the same two options in swapped order count as a difference.
     */
    private boolean isDiffDecisionOptions(List<DecisionOption> decisionOptions, List<DecisionOption> oldDecisionOptions) {
        return !decisionOptions.equals(oldDecisionOptions);
    }
}
