/*
 * Converts an update-bill workflow node between its designer data, a readable display copy, and an
 * automatic micro-service call named "updateBill" that the workflow engine runs. Each assignment
 * setting item is resolved to field information by getAssignmentModelFieldInfo. That information
 * comes either from a field on another node's form, reached through the execute-result pattern, or
 * from a field on the start node's model form. The resolved information drives the display
 * captions, one input-parameter set per item and one output parameter per item. Before save and
 * during out-param fixup, the node's formId is copied from the referenced node, or cleared when
 * that node is gone.
 */
package kd.bos.nocode.wf.designer.convert.node;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.nocode.constant.WfConsts;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaData;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaHelper;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfNode;
import kd.bos.nocode.ext.metadata.wf.info.UpdateSettingItem;
import kd.bos.nocode.ext.metadata.wf.nodes.IHasFormId;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeStart;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeUpdateBill;
import kd.bos.nocode.ext.metadata.wf.nodes.automicro.AssignmentInfo;
import kd.bos.nocode.ext.metadata.wf.nodes.automicro.AutoService;
import kd.bos.nocode.ext.metadata.wf.nodes.automicro.InParam;
import kd.bos.nocode.ext.metadata.wf.nodes.automicro.InParams;
import kd.bos.nocode.ext.metadata.wf.nodes.automicro.OutParam;
import kd.bos.nocode.utils.NcEntityTypeUtil;
import kd.bos.nocode.wf.designer.helper.ExpressDesignMetaHelper;
import kd.bos.nocode.wf.designer.helper.VariableHelper;
import kd.bos.nocode.wf.designer.helper.WfDesignerCtx;

/**
 * 修改单据转化
 */
public class WfModelUpdateBillConvert extends WfModelAutoMicroServiceConvert<NoCodeWfNodeUpdateBill> {

	public WfModelUpdateBillConvert(WfDesignerCtx ctx, NoCodeWfMetaData ncMetaData) {
		super(ctx, ncMetaData);
	}

	@Override
	protected NoCodeWfNodeUpdateBill convertTo_CreateNode() {
		return new NoCodeWfNodeUpdateBill();
	}

	/**
	 * Builds the display copy. The referenced node is shown as "name(form caption)"; for example,
	 * a node "Submit" on a form captioned "Order" gives "Submit(Order)". Each setting item gets
	 * its field caption, and for bill-reference fields with a fixed code value, the bill caption
	 * replaces the code. Returns true on every path.
	 */
	@Override
	protected boolean convertTo_disp(NoCodeWfNodeUpdateBill node, NoCodeWfNodeUpdateBill disp) {
		disp.setDocumentation(node.getDocumentation());
		// 设置引用节点：格式 节点名称(单据名称)
		String refNodeId = node.getRefNodeId();
		// Stays null when there is no usable referenced node, and then the trigger-process display
		// value is not set.
		String targetFormId = null;
		if (StringUtils.isNotBlank(refNodeId)) {
			NoCodeWfNode refNode = getRefNode(node);
			// 引用节点可能已被删除
			if (refNode instanceof IHasFormId) {
				// 节点类型需要翻译 用户输入 XXXX(单据名称)
				targetFormId = ((IHasFormId) refNode).getTargetFormId();
				String formCaption = NcEntityTypeUtil.getFormCaption(targetFormId);
				disp.setRefNodeId(String.format("%s(%s)", refNode.getName(), formCaption));

				// 设置 触发流程 的显示值
				if (StringUtils.isNotBlank(node.getTriggerProcess())) {
					disp.setTriggerProcess(node.getTriggerProcessDisp(targetFormId));
				}
			}
		}

		// 赋值设置：赋值字段显示名称及表达式显示值
		List<UpdateSettingItem> setting = node.getSetting();
		// A null or empty setting leaves the display copy's setting unset.
		if (setting != null && !setting.isEmpty()) {
			List<UpdateSettingItem> dispSetting = new ArrayList<>(setting.size());
			for (UpdateSettingItem updateSettingItem : setting) {
				// A fresh item is built so the node's own setting items are not changed. It
				// carries only the display assignment and expression.
				UpdateSettingItem item = new UpdateSettingItem();
				String expression = updateSettingItem.getExpression();
				// 根据assignment获取对应的字段信息
				// 如果为单据类型,需要计算出显示文本
				AssignmentInfo assignmentInfo = getAssignmentModelFieldInfo(updateSettingItem);
				// When the field cannot be resolved, the display item has no assignment and keeps
				// the raw expression.
				if (assignmentInfo != null) {
					item.setAssignment(assignmentInfo.getName());
					// The bill caption is looked up only when the field is a bill reference, the
					// expression is non-blank and needs no expression parsing, and the option
					// names the bill entity.
					if (isRefBill(assignmentInfo.getType()) && StringUtils.isNotBlank(expression)
							&& !ExpressDesignMetaHelper.isNeedCallExpressParse(expression)
							&& assignmentInfo.getOption().containsKey("billEntityId")) {// 表达式为动态的，就不要做显示值
						// 表达式的值为代码值
						String billEntityId = (String) assignmentInfo.getOption().get("billEntityId");
						String dispPropName = (String) assignmentInfo.getOption().get("displayProp");
						if (StringUtils.isNotBlank(dispPropName)) {
							// Only the first listed display property is used, e.g. "number,name"
							// becomes "number".
							dispPropName = dispPropName.split(",")[0];
						}
						expression = NcEntityTypeUtil.getBillCaption(billEntityId, expression, dispPropName);
					}
				}

				item.setExpression(expression);
				dispSetting.add(item);
			}
			disp.setSetting(dispSetting);
		}
		return true;
	}

	/**
	 * Asks for a new version when either node is missing, the referenced node id differs, or the
	 * settings serialize to different JSON. Because JSON is compared, reordering items or changing
	 * any item field counts as a change.
	 */
	@Override
	protected boolean isNeedPublishNewVersion(NoCodeWfNodeUpdateBill node, NoCodeWfNodeUpdateBill oldNode) {
		if (oldNode == null || node == null) {
			return true;
		}

		boolean diffRefNodeId = !StringUtils.equals(node.getRefNodeId(), oldNode.getRefNodeId());
		if (diffRefNodeId) {
			return true;
		}

		String newSetting = SerializationUtils.toJsonString(node.getSetting());
		String oldSetting = SerializationUtils.toJsonString(oldNode.getSetting());
		boolean diffSetting = !StringUtils.equals(newSetting, oldSetting);
		if (diffSetting) {
			return true;
		}
		return false;
	}

	@Override
	protected void genAutoService(NoCodeWfNodeUpdateBill node, NoCodeWfNodeUpdateBill oldNode) {
		// The method name is set after the base call, so "updateBill" is the value left on the
		// service.
		super.genAutoService(node, oldNode);
		AutoService autoService = node.getAutoService();
		autoService.setMethodName("updateBill");
	}

	@Override
	protected void genInParams(NoCodeWfNodeUpdateBill node, NoCodeWfNodeUpdateBill oldNode) {
		// Parameter sets are appended to the node's existing list; this method does not clear it.
		List<InParams> result = node.getInParams();
		String modelFormId = getModelFormId();
		String refNodeFormId = getRefNodeFormId(node);
		// The model form, referenced form and pk variable are computed once and shared by every
		// setting item.
		String varOfNodeFormPkId = VariableHelper.getVarOfNodeFormPkId(node.getRefNodeId(), ncMetaData,
				ctx.getVariables());
		List<UpdateSettingItem> setting = node.getSetting();
		if (setting != null && !setting.isEmpty()) {
			for (UpdateSettingItem updateSettingItem : setting) {
				// Each setting item yields one parameter set with seven entries in fixed order:
				// businessFormId, businessKey, refFormId, pkId, triggerProcess, the assignment
				// field and expression.
				InParams inParams = new InParams();

				List<InParam> params = new ArrayList<>(10);

				// businessFormId
				InParam businessFormIdInParam = new InParam();
				businessFormIdInParam.setNumber("businessFormId");
				businessFormIdInParam.setValue(modelFormId);
				params.add(businessFormIdInParam);

				// businessKey
				InParam businessKeyParam = new InParam();
				businessKeyParam.setNumber("businessKey");
				// Produces the literal "${execution.businessKey}", left for the engine to resolve
				// at run time.
				businessKeyParam.setValue(String.format("${execution.%s}", "businessKey"));
				params.add(businessKeyParam);

				// refFormId
				InParam refFormIdInParam = new InParam();
				refFormIdInParam.setNumber("refFormId");
				refFormIdInParam.setValue(refNodeFormId);
				params.add(refFormIdInParam);

				// pkId
				InParam pkIdParam = new InParam();
				pkIdParam.setNumber("pkId");
				pkIdParam.setValue(varOfNodeFormPkId);
				params.add(pkIdParam);

				// triggerProcess
				InParam triggerProcess = new InParam();
				triggerProcess.setNumber("triggerProcess");
				triggerProcess.setValue(node.getTriggerProcess());
				params.add(triggerProcess);

				// 赋值字段：找到字段信息时填入字段编码，并按字段类型预处理表达式
				String expression = updateSettingItem.getExpression();
				InParam assignmentParam = new InParam();
				AssignmentInfo assignmentInfo = getAssignmentModelFieldInfo(updateSettingItem);
				// When the field is not resolved, the assignment parameter is still added but has
				// no number or value, and the expression is passed unprocessed.
				if (assignmentInfo != null) {
					assignmentParam.setNumber(assignmentInfo.getNumber());
					assignmentParam.setValue(assignmentInfo.getValue());

					expression = prepareExpression(expression, assignmentInfo.getType());
				}
				params.add(assignmentParam);

				// expression：传递模板值。
				InParam expressionInParam = new InParam();
				expressionInParam.setNumber("expression");
				expressionInParam.setValue(expression);
				params.add(expressionInParam);

				inParams.setParams(params);
				result.add(inParams);
			}
		}
	}

	/**
	 * Finds the referenced node by id, ignoring case. Returns null for a blank id or when no node
	 * matches, e.g. after it was deleted.
	 */
	private NoCodeWfNode getRefNode(NoCodeWfNodeUpdateBill node) {
		String nodeId = node.getRefNodeId();
		if (StringUtils.isBlank(nodeId)) {
			return null;
		}

		Optional<NoCodeWfNode> first = ncMetaData.getNodes().stream()
				.filter(n -> nodeId.equalsIgnoreCase(n.getId())).findFirst();
		if (first.isPresent()) {
			return first.get();
		}
		return null;
	}

	/**
	 * Yields null when the referenced node is missing or carries no target form.
	 */
	private String getRefNodeFormId(NoCodeWfNodeUpdateBill node) {
		NoCodeWfNode refNode = getRefNode(node);
		if (refNode != null && refNode instanceof IHasFormId) {
			return ((IHasFormId) refNode).getTargetFormId();
		}
		return null;
	}

	/**
	 * Adds one output parameter per resolvable setting item. Bill-reference fields get a second
	 * parameter for the bill id. A pk-id output for the referenced form is added only when the
	 * setting is non-empty.
	 */
	@Override
	protected void genOutParams(NoCodeWfNodeUpdateBill node, NoCodeWfNodeUpdateBill oldNode) {
		List<OutParam> outParams = node.getOutParams();
		List<UpdateSettingItem> setting = node.getSetting();
		if (setting != null && !setting.isEmpty()) {
			for (UpdateSettingItem updateSettingItem : setting) {
				OutParam outParam = setupUpdateModelOutParam(updateSettingItem);
				if (outParam != null) {
					outParams.add(outParam);
					//单据类型，需要多增加一个单据ID
					if(isRefBill(outParam.getType())) {
						outParams.add(createRefBillIdOutParam(outParam));
					}
				}
			}

			addPkIdOutParam(outParams, getRefNodeFormId(node));
		}
	}

	/**
	 * Returns null for a blank or unresolvable assignment, so such items add no output parameter.
	 */
	protected OutParam setupUpdateModelOutParam(UpdateSettingItem updateSettingItem) {
		String assignment = updateSettingItem.getAssignment();
		if (StringUtils.isBlank(assignment)) {
			return null;
		}

		// assignment 缺省为模型字段
		AssignmentInfo assignmentInfo = getAssignmentModelFieldInfo(updateSettingItem);
		if (assignmentInfo == null) {
			return null;
		}

		OutParam outParam = new OutParam();
		outParam.setNumber(assignmentInfo.getNumber());
		outParam.setName(assignmentInfo.getName());
		outParam.setType(assignmentInfo.getType());

		// 还要记录下来其原始assignment
		outParam.setAssignment(updateSettingItem.getAssignment());
		outParam.setOption(assignmentInfo.getOption());
		return outParam;
	}

	/**
	 * 通过设置信息获取赋值
	 */
	private AssignmentInfo getAssignmentModelFieldInfo(UpdateSettingItem updateSettingItem) {
		// Handles two assignment forms. An execute-result reference resolves against the named
		// node's form; any other string is treated as a model field template on the start node's
		// form.
		String assignment = updateSettingItem.getAssignment();
		if (StringUtils.isBlank(assignment)) {
			return null;
		}

		// Group 1 is the referenced node id and group 2 the field on that node's form.
		Matcher matcher = WfConsts.VAR_PROC_PATTERN_OF_EXECUTERESULT.matcher(assignment);
		if (matcher.matches()) {
			String refNodeId = matcher.group(1);
			String refModelField = matcher.group(2);

			Optional<NoCodeWfNode> first = ncMetaData.getNodes().stream()
					.filter(n -> n.getId().equalsIgnoreCase(refNodeId)).findFirst();
			if (!first.isPresent()) {
				return null;
			}
			NoCodeWfNode noCodeWfNode = first.get();
			// Returns null when the node is not found, has no form, or its form id is blank.
			if (!(noCodeWfNode instanceof IHasFormId && StringUtils.isNotBlank(((IHasFormId) noCodeWfNode).getTargetFormId()))) {
				return null;
			}
			AssignmentInfo info = new AssignmentInfo();
			String formId = ((IHasFormId) noCodeWfNode).getTargetFormId();
			info.setFormId(formId);
			
			BillEntityType entityType = NcEntityTypeUtil.getMainEntityType(formId);
			// 定位到字段对象
			if (entityType != null) {
				// Returns null when the form has no such property or its entity type cannot be
				// loaded.
				IDataEntityProperty assignmentProperty = entityType.findProperty(refModelField);
				if (assignmentProperty != null) {
					info.setFieldId(refModelField);
					info.setNumber(refModelField);
					info.setValue(refModelField);
					// Uses the display name when present, else the property name.
					info.setName(assignmentProperty.getDisplayName() != null
							? assignmentProperty.getDisplayName().toString()
							: assignmentProperty.getName());

					// dataType输出
					info.setType(NcEntityTypeUtil.getDataType(assignmentProperty));

					info.setOption(NcEntityTypeUtil.defaultOptionCustom(assignmentProperty));
				} else {
					return null;
				}
			}else {
				return null;
			} 
			return info;
		} else {
			AssignmentInfo info = new AssignmentInfo();
			// 模型字段,去除模板，${model.billentry}
			String fieldId = assignment.replaceAll("\\$\\{model\\.(.+?)\\}", "$1");
			info.setFieldId(fieldId);
			info.setNumber(fieldId);
			info.setValue(fieldId);
			String modelFormId = getModelFormId();
			info.setFormId(modelFormId);

			// If the model entity type cannot be loaded, the info is returned with only field id,
			// number, value and form id set. No name, type or option is set in that case.
			BillEntityType entityType = NcEntityTypeUtil.getMainEntityType(modelFormId);
			if (entityType != null) {
				IDataEntityProperty assignmentProperty = entityType.findProperty(fieldId);
				if (assignmentProperty == null) {
					// A field missing from the model form makes the whole assignment unresolved.
					return null;
				}

				info.setName(assignmentProperty.getDisplayName() != null
						? assignmentProperty.getDisplayName().toString()
						: assignmentProperty.getName());

				// dataType输出
				info.setType(NcEntityTypeUtil.getDataType(assignmentProperty));
				info.setOption(NcEntityTypeUtil.defaultOptionCustom(assignmentProperty));
			}
			return info;
		}
	}

	private String getModelFormId() {
		// The start node's form is taken as the model form the workflow runs on.
		NoCodeWfNodeStart startNode = NoCodeWfMetaHelper.getStartNode(ncMetaData);
		return startNode.getFormId();
	}

	@Override
	public void onBeforeSave(NoCodeWfNodeUpdateBill node, NoCodeWfNodeUpdateBill oldNode) {
		// The formId is recomputed on every save, after the base processing.
		super.onBeforeSave(node, oldNode);

		// 根据引用节点补全formId
		fixupFormId(node);
	}

	/**
	 * 进行一些扫尾处理，目前只是补全formId
	 */
	@Override
	public void onFixupOutParams(NoCodeWfNodeUpdateBill node) {
		super.onFixupOutParams(node);
		// Only fills a blank formId, so a value already set is kept here.
		if (StringUtils.isBlank(node.getFormId())) {
			fixupFormId(node);
		}
	}

	/**
	 * 都统一成需要进行这个处理
	 */
	@Override
	protected boolean needFixupOutParams(NoCodeWfNodeUpdateBill node) {
		return true;
	}

	/**
	 * Sets the referenced node's target form, or null when that node is missing or carries no
	 * form.
	 */
	private void fixupFormId(NoCodeWfNodeUpdateBill node) {
		NoCodeWfNode refNode = getRefNode(node);
		if (refNode instanceof IHasFormId) {
			node.setFormId(((IHasFormId) refNode).getTargetFormId());
		} else {
			node.setFormId(null);
		}
	}
}
