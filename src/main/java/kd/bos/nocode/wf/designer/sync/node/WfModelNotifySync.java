/*
 * Validates a notify node's name, receivers and message content, and adds no variables beyond
 * those of the base class. Receivers are checked in stages: every source item must be valid, and
 * only then are the resolved person entries that reference variables checked for user type.
 * Content goes through two separate reference checks delegated to ExpressDesignMetaHelper, and
 * each can add its own error.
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
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeNotify;
import kd.bos.nocode.ext.wf.control.events.WfDesignerMetaSyncEvent;
import kd.bos.nocode.wf.designer.helper.ExpressDesignMetaHelper;
import kd.bos.nocode.wf.designer.helper.ParticipantHelper;
import kd.bos.nocode.wf.designer.helper.VariableHelper;
import kd.bos.nocode.wf.designer.helper.WfDesignerCtx;
import kd.bos.orm.util.CollectionUtils;

public class WfModelNotifySync extends AbstractWfModelSyncWithMacro<NoCodeWfNodeNotify> {
	public static final String ERROR = "error";
	public static final String CONTENT = "content";

	public WfModelNotifySync(WfDesignerCtx ctx, WfDesignerMetaSyncEvent syncArgs, NoCodeWfMetaData ncMetaData,
			NoCodeWfMetaData oldNcMetaData) {
		super(ctx, syncArgs, ncMetaData, oldNcMetaData);
	}

	@Override
	protected void genVars(NoCodeWfNodeNotify node, JSONArray fieldVars) {
		super.genVars(node, fieldVars);
	}

	@Override
	protected void genErrors(NoCodeWfNodeNotify node, JSONArray errors) {
		if (StringUtils.isBlank(node.getName())) {
			addRequiredErr("name", "名称", errors);
		}
		ParticipantInfo participantInfo = node.getReceiver();
		if (Objects.isNull(participantInfo) || CollectionUtils.isEmpty(participantInfo.getSourceData())) {
			addRequiredErr("receiver", "通知对象", errors);
		} else {
			// 校验数据的可用性
			List<ParticipantItem> sourceData = participantInfo.getSourceData();
			// The validity check below reads the same item objects that are passed here, so this
			// call must come first.
			ParticipantHelper.setSourceDataValidField(sourceData, this.ctx, this.ncMetaData);
			if (sourceData.stream().anyMatch(e -> !e.isValid())) {
				addErr(ERROR, "存在失效的通知对象", "receiver", errors);
			} else {
				// 检验关联字段的类型
				participantInfo = ParticipantHelper.getParticipantInfo(node, node.getReceiver(), this.ctx,
						this.ncMetaData);
				String[] person = participantInfo.getPerson();
				Arrays.stream(person).forEach(userId -> {
					// Only entries starting with ${ are variable references; plain user ids are
					// not type-checked, and a reference that does not resolve is skipped.
					if (StringUtils.isNotBlank(userId) && userId.startsWith("${")) {
						JSONObject variable = VariableHelper.findVariable(node.getId(), userId, ctx.getVariables(),
								ncMetaData, ctx);
						if (variable != null) {
							String varType = VariableHelper.getVarType(variable);
							if (!"user".equalsIgnoreCase(varType)) {
								// One error is added for each offending entry, so two non-user
								// references give two identical errors.
								addErr(ERROR, "通知对象只能关联人员类型", "receiver", errors);
							}
						}
					}
				});
			}
		}
		if (StringUtils.isBlank(node.getContent())) {
			addRequiredErr(CONTENT, "消息内容", errors);
		} else {
			// Both content checks run, so one content can report a model-reference error and a
			// process-reference error together.
			String sErrorRefModel = checkContentRefModel(node);
			if (StringUtils.isNotBlank(sErrorRefModel)) {
				addErr(ERROR, sErrorRefModel, CONTENT, errors);
			}
			String sErrorRefProc = checkContentRefProc(node);
			if (StringUtils.isNotBlank(sErrorRefProc)) {
				addErr(ERROR, sErrorRefProc, CONTENT, errors);
			}

		}
	}

	protected String checkContentRefModel(NoCodeWfNodeNotify node) {
		return ExpressDesignMetaHelper.checkExpressionRefModel(node.getContent(), node.getId(),
				super.variables, super.ncMetaData,super.ctx);
	}

	protected String checkContentRefProc(NoCodeWfNodeNotify node) {
		return ExpressDesignMetaHelper.checkExpressionRefProc(node.getContent(), node.getId(), false,
				super.variables, super.ncMetaData,super.ctx);
	}
}
