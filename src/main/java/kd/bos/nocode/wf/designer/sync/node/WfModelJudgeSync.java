/*
 * Validates a judge node's name and filter conditions, and exposes the node's name as a process
 * variable. genErrors checks the name and that a filter list is present and not empty, then
 * getFilterError walks the filters in order and returns only the first problem it finds.
 * getFilterItemError does the per-item work: it skips compare types that need no value and checks
 * approval-result codes against the variable's allowed items. It then compares the data types of
 * the variable references on the field side and on the value side. All variable lookups go through
 * VariableHelper, using the ctx and ncMetaData held by the base class.
 */
package kd.bos.nocode.wf.designer.sync.node;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.nocode.constant.WfConsts;
import kd.bos.nocode.ext.constant.CompareTypeEnum;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaData;
import kd.bos.nocode.ext.metadata.wf.info.FilterItem;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeJudge;
import kd.bos.nocode.ext.wf.control.events.WfDesignerMetaSyncEvent;
import kd.bos.nocode.wf.designer.helper.VariableHelper;
import kd.bos.nocode.wf.designer.helper.WfDesignerCtx;
import kd.bos.nocode.wf.designer.sync.AbstractWfModelSync;

import org.apache.commons.collections.CollectionUtils;

public class WfModelJudgeSync extends AbstractWfModelSync<NoCodeWfNodeJudge> {

	public WfModelJudgeSync(WfDesignerCtx ctx, WfDesignerMetaSyncEvent syncArgs, NoCodeWfMetaData ncMetaData) {
		super(ctx, syncArgs, ncMetaData);
	}

	@Override
	protected boolean hasVar(NoCodeWfNodeJudge node) {
		return true;
	}

	@Override
	protected void genVars(NoCodeWfNodeJudge node, JSONArray fieldVars) {
		addNodeNameVar(node, fieldVars);
	}

	@Override
	protected void genErrors(NoCodeWfNodeJudge node, JSONArray errors) {
		if (StringUtils.isBlank(node.getName())) {
			addRequiredErr("name", "名称", errors);
		}
		List<FilterItem> filter = node.getFilter();
		// getFilter() is dereferenced here without a null check, although getFilterError below
		// guards against null.
		if (filter.isEmpty()) {
			addRequiredErr("filter", "判断", errors);
		}
		// This runs even for an empty filter list; getFilterError then returns null, so only the
		// required error above is added.
		String filterError = getFilterError(node);
		if (StringUtils.isNotBlank(filterError)) {
			addErr("error", filterError, "filter", errors);
		}
	}

	private String getFilterError(NoCodeWfNodeJudge node) {
		List<FilterItem> filters = node.getFilter();
		logger.info("流程模型filters: {}", SerializationUtils.toJsonString(filters));
		// An absent or empty list adds nothing here, because genErrors already reports the missing
		// filter as required.
		if (filters == null || filters.isEmpty()) {
			return null;
		}
		for (FilterItem filter : filters) {
			// A filter missing its compare type or its field name stops the scan with the
			// incomplete message before its value is examined.
			if (StringUtils.isBlank(filter.getCompareType()) || StringUtils.isBlank(filter.getFieldName())) {
				return "判断条件不完整";
			}
			String filterItemError = getFilterItemError(filter, node);
			if (StringUtils.isNotBlank(filterItemError)) {
				return filterItemError;
			}
		}
		return null;
	}

	private String getFilterItemError(FilterItem filter, NoCodeWfNodeJudge node) {
		if (!mustHaveValue(filter)) {
			return null;
		}
		// "[]" is an empty JSON array and counts as missing, just like a blank string.
		if (StringUtils.isBlank(filter.getValue()) || "[]".equalsIgnoreCase(filter.getValue())) {
			return "判断条件不完整";
		}
		/*
		 * 审批结果编码判断的特殊处理，具体字段一般为：${proc.Proc790471079175623680AuditNumber}
		 */
		if (filter.getFieldName().startsWith("${proc.Proc") && filter.getFieldName().endsWith("AuditNumber}")) {
			JSONObject variable = VariableHelper.findVariable(node.getId(), filter.getFieldName(), ctx.getVariables(),
					ncMetaData, ctx);
			// Collects the value of each entry in option.valueItems, so valueItems
			// [{"value":"A"},{"value":"B"}] gives ["A","B"]; a missing variable, option or
			// valueItems gives an empty list, and then every chosen code fails below.
			List<String> valueList = Optional.ofNullable(variable).map(e -> e.getJSONObject("option"))
					.map(e -> e.getJSONArray("valueItems")).map(e -> e.stream().map(JSONObject.class::cast)
							.map(v -> v.getString("value")).collect(Collectors.toList()))
					.orElseGet(ArrayList::new);
			// The stored value is a JSON array of maps, and only the first entry's fieldValue is
			// checked: [{"fieldValue":"B"}] passes against ["A","B"], while "C" returns the
			// incomplete message.
			List<Map> values = SerializationUtils.fromJsonStringToList(filter.getValue(), Map.class);
			if (CollectionUtils.isEmpty(values)) {
				return "判断条件不完整";
			}
			String fieldValue = (String) values.get(0).get("fieldValue");
			if (!valueList.contains(fieldValue)) {
				return "判断条件不完整";
			}
		}
		String sError = null;
		String rightDataType = null;
		String rightCaption = null;
		// Every ${...} reference in the value must resolve; when there are several, only the type
		// and title of the last one are kept for the comparison.
		Matcher mValue = WfConsts.varPattern.matcher(filter.getValue());
		while (mValue.find()) {
			String varStr = mValue.group();
			JSONObject variable = VariableHelper.findVariable(node.getId(), varStr, ctx.getVariables(), ncMetaData,
					ctx);
			if (variable == null || variable.isEmpty()) {
				logger.info("字段值引用失效：{}", filter.getValue());
				return "字段值引用失效";
			}
			rightDataType = VariableHelper.getVarType(variable);
			rightCaption = VariableHelper.getVarTitle(variable);
		}
		String leftDataType = null;
		String leftCaption = null;
		Matcher mField = WfConsts.varPattern.matcher(filter.getFieldName());
		while (mField.find()) {
			String varStr = mField.group();
			JSONObject variable = VariableHelper.findVariable(node.getId(), varStr, ctx.getVariables(), ncMetaData,
					ctx);
			if (variable == null || variable.isEmpty()) {
				logger.info("字段引用失效：{}", filter.getFieldName());
				return "字段引用失效";
			}
			leftDataType = VariableHelper.getVarType(variable);
			leftCaption = VariableHelper.getVarTitle(variable);
		}
		// If either side has no variable reference, as with a literal value, no type comparison is
		// made.
		if (leftDataType == null) {
			return null;
		}
		if (rightDataType == null) {
			return null;
		}
		// Types are compared ignoring case, and the message names the left caption first, then the
		// right one.
		if (!leftDataType.equalsIgnoreCase(rightDataType)) {
			sError = String.format("过滤条件数据类型不匹配：%s %s", leftCaption, rightCaption);
		}
		return sError;
	}

	/*
	 * 如果判断行过滤条件，值域 为空和不为空 当前用户和非当前用户的，就不需要检查值了
	 */
	private boolean mustHaveValue(FilterItem filter) {
		// A null compare type matches none of the four ids and so requires a value, but
		// getFilterError has already rejected blank compare types.
		return !(CompareTypeEnum.EMPTY.getId().equalsIgnoreCase(filter.getCompareType())
				|| CompareTypeEnum.NOT_EMPTY.getId().equalsIgnoreCase(filter.getCompareType())
				|| CompareTypeEnum.CUR_USER.getId().equalsIgnoreCase(filter.getCompareType())
				|| CompareTypeEnum.NOT_CUR_USER.getId().equalsIgnoreCase(filter.getCompareType()));
	}

}
