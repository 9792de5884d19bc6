/*
 * Handles the user-input workflow node by building its display copy and deciding when an edit
 * needs a newly published version. Before save, it fills the node's formId and bill id from the
 * referenced node. A reference counts as changed when the node id, the serialized input content or
 * the input user differs.
 */
package kd.bos.nocode.wf.designer.convert.node;

import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaData;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfNode;
import kd.bos.nocode.ext.metadata.wf.nodes.IHasFormId;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeUserInput;
import kd.bos.nocode.utils.NcEntityTypeUtil;
import kd.bos.nocode.wf.designer.helper.ParticipantHelper;
import kd.bos.nocode.wf.designer.helper.VariableHelper;
import kd.bos.nocode.wf.designer.helper.WfDesignerCtx;

/**
 * 用户输入的处理
 */
public class WfModelUserInputConvert extends AbstractWfModelNodeConvert<NoCodeWfNodeUserInput> {

	public WfModelUserInputConvert(WfDesignerCtx ctx, NoCodeWfMetaData ncMetaData) {
		super(ctx, ncMetaData);
	}

	@Override
	protected NoCodeWfNodeUserInput convertTo_CreateNode() {
		return new NoCodeWfNodeUserInput();
	}

	/**
	 * Shows the referenced node as "name(form caption)" and the trigger process display when set.
	 * Returns true on every path.
	 */
	@Override
	protected boolean convertTo_disp(NoCodeWfNodeUserInput node, NoCodeWfNodeUserInput disp) {
		// 设置引用节点：格式 节点名称(单据名称)
		String refNodeId = node.getRefNodeId();
		if (StringUtils.isNotBlank(refNodeId)) {
			NoCodeWfNode refNode = getRefNode(node);
			// 引用节点可能已被删除
			if (refNode instanceof IHasFormId) {
				String targetFormId = ((IHasFormId) refNode).getTargetFormId();
				String formCaption = NcEntityTypeUtil.getFormCaption(targetFormId);
				disp.setRefNodeId(String.format("%s(%s)", refNode.getName(), formCaption));

				// 设置 触发流程 的显示值
				if (StringUtils.isNotBlank(node.getTriggerProcess())) {
					disp.setTriggerProcess(node.getTriggerProcessDisp(targetFormId));
				}
			}
		}

		// The input user is copied unchanged, without display translation.
		disp.setInputUser(node.getInputUser());
		return true;
	}

	@Override
	protected boolean isNeedPublishNewVersion(NoCodeWfNodeUserInput node, NoCodeWfNodeUserInput oldNode) {
		// A missing node on either side always counts as a change.
		if (node == null || oldNode == null) {
			return true;
		}

		boolean diffRefNodeId = !StringUtils.equals(node.getRefNodeId(), oldNode.getRefNodeId());
		if (diffRefNodeId) {
			return true;
		}

		// 输入内容变化时，如新增字段、排序调整
		boolean diffInputContent = isDiffInputContent(node.getInputContent(), oldNode.getInputContent());
		if (diffInputContent) {
			return true;
		}

		// 输入人员变化时
		if (ParticipantHelper.isDiff(node, node.getInputUser(), oldNode, oldNode.getInputUser(), ctx, ncMetaData)) {
			return true;
		}

		return false;
	}

	/**
	 * 输入内容判断，序列化为json后对比
	 */
	private boolean isDiffInputContent(Map<String, Object> newContent, Map<String, Object> oldContent) {
		// Null on either side counts as different, even when both are null. Otherwise the maps are
		// compared by their JSON, so key order can matter.
		if (newContent == null || oldContent == null) {
			return true;
		}
		String newJson = SerializationUtils.toJsonString(newContent);
		String oldJson = SerializationUtils.toJsonString(oldContent);
		return !StringUtils.equals(newJson, oldJson);
	}

	private NoCodeWfNode getRefNode(NoCodeWfNodeUserInput node) {
		// Matched against node ids ignoring case.
		String refNodeId = node.getRefNodeId();
		if (StringUtils.isBlank(refNodeId)) {
			return null;
		}

		Optional<NoCodeWfNode> first = ncMetaData.getNodes().stream()
				.filter(n -> refNodeId.equalsIgnoreCase(n.getId())).findFirst();
		if (first.isPresent()) {
			return first.get();
		}
		return null;
	}

	@Override
	public void onBeforeSave(NoCodeWfNodeUserInput node, NoCodeWfNodeUserInput oldNode) {
		super.onBeforeSave(node, oldNode);
		// The formId is recomputed on every save, after the base processing.
		fixupFormId(node);
		
		//填写单据ID
		String varOfNodeFormPkId = VariableHelper.getVarOfNodeFormPkId(node.getRefNodeId(), ncMetaData,
				ctx.getVariables());
		node.setBillId(varOfNodeFormPkId);
	}

	/**
	 * 进行一些扫尾处理，目前只是补全formId
	 */
	@Override
	public void onFixupOutParams(NoCodeWfNodeUserInput node) {
		super.onFixupOutParams(node);
		// Only fills a blank formId, keeping any value already set.
		if (StringUtils.isBlank(node.getFormId())) {
			fixupFormId(node);
		}
	}

	private void fixupFormId(NoCodeWfNodeUserInput node) {
		// Sets the referenced node's target form, or null when that node is missing or carries no
		// form.
		NoCodeWfNode refNode = getRefNode(node);
		if (refNode instanceof IHasFormId) {
			node.setFormId(((IHasFormId) refNode).getTargetFormId());
		} else {
			node.setFormId(null);
		}
	}
}
