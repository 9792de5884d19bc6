/*
 * Builds variables and errors for a user-input node. Its only variable is the node-name variable.
 * genErrors first checks the name and the input form node. It then checks the input users: they
 * must be present and all valid, and any user given as a variable must be a user-type variable.
 * Trigger-process errors are checked last.
 */
package kd.bos.nocode.wf.designer.sync.node;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaData;
import kd.bos.nocode.ext.metadata.wf.info.ParticipantInfo;
import kd.bos.nocode.ext.metadata.wf.info.ParticipantItem;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeUserInput;
import kd.bos.nocode.ext.wf.control.events.WfDesignerMetaSyncEvent;
import kd.bos.nocode.wf.designer.helper.ParticipantHelper;
import kd.bos.nocode.wf.designer.helper.VariableHelper;
import kd.bos.nocode.wf.designer.helper.WfDesignerCtx;
import kd.bos.nocode.wf.designer.sync.AbstractWfModelSync;
import kd.bos.orm.util.CollectionUtils;

public class WfModelUserInputSync extends AbstractWfModelSync<NoCodeWfNodeUserInput> {

    public static final String ERROR = "error";

    public WfModelUserInputSync(WfDesignerCtx ctx, WfDesignerMetaSyncEvent syncArgs, NoCodeWfMetaData ncMetaData) {
        super(ctx, syncArgs, ncMetaData);
    }

    @Override
    protected boolean hasVar(NoCodeWfNodeUserInput node) {
        // Always true, so every user-input node contributes at least its name variable.
        return true;
    }

    @Override
    protected void genVars(NoCodeWfNodeUserInput node, JSONArray fieldVars) {
        addNodeNameVar(node, fieldVars);
    }

    @Override
    protected void genErrors(NoCodeWfNodeUserInput node, JSONArray errors) {
        if (StringUtils.isBlank(node.getName())) {
            addRequiredErr("name", "名称", errors);
        }
        if (StringUtils.isBlank(node.getRefNodeId())) {
            addRequiredErr("refNodeId", "录入表单", errors);
        }
        ParticipantInfo participantInfo = node.getInputUser();
        // Null participant info and empty source data give the same required error, so the else
        // branch works only on non-empty source data.
        if (Objects.isNull(participantInfo) || CollectionUtils.isEmpty(participantInfo.getSourceData())) {
            addRequiredErr("inputUser", "录入人", errors);
        } else {
            List<ParticipantItem> sourceData = participantInfo.getSourceData();
            // 标记源数据各项是否有效
            ParticipantHelper.setSourceDataValidField(sourceData, ctx, ncMetaData);
            // A single invalid item is enough for one error, and the variable type check is then
            // skipped entirely.
            if (sourceData.stream().anyMatch(e -> !e.isValid())) {
                addErr(ERROR, "存在失效的录入人", "inputUser", errors);
            } else {
                // The resolved participant info replaces the local value, and its person ids are
                // what gets type-checked.
                participantInfo = ParticipantHelper.getParticipantInfo(node, node.getInputUser(), ctx, ncMetaData);
                // 变量类录入人必须为人员类型
                String[] person = participantInfo.getPerson();
                Arrays.stream(person).forEach(userId -> {
                    // Only ids beginning with "${" are treated as variable references; literal
                    // user ids are not type-checked.
                    if (StringUtils.isNotBlank(userId) && userId.startsWith("${")) {
                        JSONObject variable = VariableHelper.findVariable(node.getId(), userId, ctx.getVariables(), ncMetaData, ctx);
                        // A variable that cannot be found adds no error here.
                        if (variable != null) {
                            String varType = VariableHelper.getVarType(variable);
                            // The type is compared with "user" ignoring case. The error is added
                            // once per offending id, so two non-user variables give two identical
                            // errors.
                            if (!"user".equalsIgnoreCase(varType)) {
                                addErr(ERROR, "录入人只能关联人员类型", "inputUser", errors);
                            }
                        }
                    }
                });
            }
        }

        // Trigger-process errors are appended whatever the input-user outcome.
        genErrors_TriggerProcess(node, errors);
    }
}
