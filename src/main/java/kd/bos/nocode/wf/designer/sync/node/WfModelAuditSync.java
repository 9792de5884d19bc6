/*
 * Validates approval nodes in the workflow designer and declares the variables they expose to
 * later nodes. genVars adds the node name and an approval-result combo variable. Its choices come
 * from the node's decision options, with reject left out. genErrors checks, in order, the node
 * name, then the approvers, then the approver notice, then the decision options. Errors for
 * individual decision options are grouped under one entry with prop "decisionOptions", keyed by
 * option number.
 */
package kd.bos.nocode.wf.designer.sync.node;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.ValueMapItem;
import kd.bos.nocode.constant.WfTaskActionEnum;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaData;
import kd.bos.nocode.ext.metadata.wf.info.MsgItem;
import kd.bos.nocode.ext.metadata.wf.info.ParticipantInfo;
import kd.bos.nocode.ext.metadata.wf.info.ParticipantItem;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeAudit;
import kd.bos.nocode.ext.wf.control.events.WfDesignerMetaSyncEvent;
import kd.bos.nocode.restapi.api.model.DecisionOption;
import kd.bos.nocode.wf.designer.helper.ParticipantHelper;
import kd.bos.nocode.wf.designer.helper.VariableHelper;
import kd.bos.nocode.wf.designer.helper.WfDesignerCtx;
import kd.bos.nocode.wf.designer.sync.AbstractWfModelSync;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

public class WfModelAuditSync extends AbstractWfModelSync<NoCodeWfNodeAudit> {

    public WfModelAuditSync(WfDesignerCtx ctx, WfDesignerMetaSyncEvent syncArgs, NoCodeWfMetaData ncMetaData) {
        super(ctx, syncArgs, ncMetaData);
    }

    @Override
    protected boolean hasVar(NoCodeWfNodeAudit node) {
        return true;
    }

    @Override
    protected void genVars(NoCodeWfNodeAudit node, JSONArray fieldVars) {
        addNodeNameVar(node, fieldVars);
        // The option map holds the combo's selectable items and an isResult flag. Other nodes read
        // this variable through the expression ${proc.<nodeId>AuditNumber}.
        Map<String, Object> option = new HashMap<>(1);
        option.put("valueItems", buildItemsFromDecisionOptions(node));
        option.put("isResult", true);
        addVar("审批结果", String.format("${proc.%sAuditNumber}", node.getId()), "combo", option, fieldVars, node);
    }

    /**
     * Returns an empty list when there are no options. Otherwise each option whose number equals
     * WfTaskActionEnum.Reject's string form, ignoring case, is left out. Each remaining option
     * becomes a name/value pair, in the order of the list.
     */
    private List<ValueMapItem> buildItemsFromDecisionOptions(NoCodeWfNodeAudit node) {
        List<DecisionOption> decisionOptions = node.getDecisionOptions();
        if (CollectionUtils.isEmpty(decisionOptions)) {
            return Collections.emptyList();
        }
        return decisionOptions.stream()
                .filter(e -> !e.getNumber().equalsIgnoreCase(WfTaskActionEnum.Reject.toString()))
                .map(this::buildItem)
                .collect(Collectors.toList());
    }

    private ValueMapItem buildItem(DecisionOption option) {
        ValueMapItem item = new ValueMapItem();
        item.setName(new LocaleString(option.getName()));
        item.setValue(option.getNumber());
        return item;
    }

    @Override
    protected void genErrors(NoCodeWfNodeAudit node, JSONArray errors) {
        if (StringUtils.isBlank(node.getName())) {
            addRequiredErr("name", "名称", errors);
        }
        ParticipantInfo participantInfo = node.getParticipant();
        // A missing participant and an empty source list both produce the same required error.
        if (Objects.isNull(participantInfo) || CollectionUtils.isEmpty(participantInfo.getSourceData())) {
            addRequiredErr("participant", "审批人", errors);
        } else {
            List<ParticipantItem> sourceData = participantInfo.getSourceData();
            // This call sets the valid flag on each source item, so the anyMatch on the next line
            // depends on it running first.
            ParticipantHelper.setSourceDataValidField(sourceData, ctx, ncMetaData);
            if (sourceData.stream().anyMatch(e -> !e.isValid())) {
                addErr("error", "存在失效的审批人", "participant", errors);
            } else {
                // The resolved participant info replaces the local one. Its person array can hold
                // plain ids or variable references that start with "${".
                participantInfo = ParticipantHelper.getParticipantInfo(node, node.getParticipant(), ctx, ncMetaData);
                String[] person = participantInfo.getPerson();
                // A reference is checked only when it resolves to a known variable; an unresolved
                // reference adds no error. Each non-user variable adds its own error, so two bad
                // references give two identical entries.
                Arrays.stream(person).forEach(userId -> {
                    if (StringUtils.isNotBlank(userId) && userId.startsWith("${")) {
                        JSONObject variable = VariableHelper.findVariable(node.getId(), userId, ctx.getVariables(), ncMetaData, ctx);
                        if (variable != null) {
                            String varType = VariableHelper.getVarType(variable);
                            if (!"user".equalsIgnoreCase(varType)) {
                                addErr("error", "审批人只能关联人员类型", "participant", errors);
                            }
                        }
                    }
                });
            }
        }

        MsgItem notifyApproverMsg = node.getNotifyApproverMsg();
        // The notice text is required only when the notice is switched on; an unchecked or missing
        // notice is not validated.
        if (notifyApproverMsg != null && notifyApproverMsg.isCheck()) {
            if (StringUtils.isBlank(notifyApproverMsg.getContent())) {
                addRequiredErr("notifyApproverMsg", "待审批时通知内容", errors);
            }
        }

        List<DecisionOption> decisionOptions = node.getDecisionOptions();
        if (CollectionUtils.isEmpty(decisionOptions)) {
            addRequiredErr("decisionOptions", "决策项", errors);
        } else {
            genError2DecisionOptions(decisionOptions, errors, node);
        }
    }

    /**
     * Names are counted across all options before any option is checked, so each copy of a
     * duplicate is flagged. For example, names A, A and B give A a count of 2, and both A options
     * get the duplicate error. Errors are keyed by option number, so options that share a number
     * keep only the last one's errors.
     */
    private void genError2DecisionOptions(List<DecisionOption> decisionOptions, JSONArray errors, NoCodeWfNodeAudit node) {
        JSONObject msg = new JSONObject();
        // 未填写名称的决策项不参与重名统计
        Map<String, Long> name2CountMap = decisionOptions.stream()
                .filter(e -> Objects.nonNull(e.getName()))
                .collect(Collectors.groupingBy(DecisionOption::getName, Collectors.counting()));
        for (DecisionOption decisionOption : decisionOptions) {
            JSONArray errs = new JSONArray();
            genErrors2DecisionOption(decisionOption, errs, node, name2CountMap);
            if (CollectionUtils.isNotEmpty(errs)) {
                msg.put(decisionOption.getNumber(), errs);
            }
        }

        if (MapUtils.isEmpty(msg)) {
            return;
        }
        JSONObject decisionOptionsErr = new JSONObject();
        decisionOptionsErr.put("type", "error");
        decisionOptionsErr.put("msg", msg);
        decisionOptionsErr.put("prop", "decisionOptions");
        errors.add(decisionOptionsErr);
    }

    private void genErrors2DecisionOption(DecisionOption decisionOption, JSONArray errs, NoCodeWfNodeAudit node,
            Map<String, Long> name2CountMap) {
        // 名称
        genNameErrors(decisionOption, errs, node, name2CountMap);
        // 消息
        genMessageErrors(decisionOption, errs, node);
    }

    private void genMessageErrors(DecisionOption decisionOption, JSONArray errs, NoCodeWfNodeAudit node) {
        if (decisionOption.isSendMessage() && StringUtils.isBlank(decisionOption.getMessage())) {
            addRequiredErr("message", "消息内容", errs);
        }
    }

    /**
     * A null or empty name gets the required error. Otherwise the name is non-null and so was
     * counted, which means the map lookup cannot return null. A name of only spaces is not empty
     * here and takes part in the duplicate check.
     */
    private void genNameErrors(DecisionOption decisionOption, JSONArray errs, NoCodeWfNodeAudit node, Map<String, Long> name2CountMap) {
        if (StringUtils.isEmpty(decisionOption.getName())) {
            addRequiredErr("name", "决策名称", errs);
        } else if (name2CountMap.get(decisionOption.getName()) > 1) {
            JSONObject err = new JSONObject();
            err.put("type", "error");
            err.put("msg", "决策名称不能重复");
            err.put("prop", "name");
            errs.add(err);
        }
    }
}
