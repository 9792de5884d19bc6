/*
 * Validates a query-data node and publishes the items of its macro as process variables. genVars
 * works like the new-bill node's, except that the QueryResult item also gets the query-result
 * value items and an isResult flag. genErrors branches on the query mode. The filter mode checks
 * the target form and each filter condition, comparing the form field's data type with the
 * variables the value references. Every other mode checks only the related-bill field and its
 * form.
 */
package kd.bos.nocode.wf.designer.sync.node;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.nocode.constant.WfConsts;
import kd.bos.nocode.ext.constant.CompareTypeEnum;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaData;
import kd.bos.nocode.ext.metadata.wf.info.FilterItem;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeQueryData;
import kd.bos.nocode.ext.wf.control.events.WfDesignerMetaSyncEvent;
import kd.bos.nocode.utils.NcEntityTypeUtil;
import kd.bos.nocode.wf.designer.helper.VariableHelper;
import kd.bos.nocode.wf.designer.helper.WfDesignerCtx;
import kd.bos.workflow.api.model.MacroItem;
import kd.bos.workflow.api.model.NodeMacro;

public class WfModelQueryDataSync extends AbstractWfModelSyncWithMacro<NoCodeWfNodeQueryData> {

	public WfModelQueryDataSync(WfDesignerCtx ctx, WfDesignerMetaSyncEvent syncArgs, NoCodeWfMetaData ncMetaData,
			NoCodeWfMetaData oldNcMetaData) {
		super(ctx, syncArgs, ncMetaData, oldNcMetaData);
	}

	@Override
	protected void genVars(NoCodeWfNodeQueryData node, JSONArray fieldVars) {
		super.genVars(node, fieldVars);
		NodeMacro macro = getMacroByNode(node);
		if (macro != null) {
			for (MacroItem item : macro.getItems()) {
				if (isEmptyMacroItem(item)) {
					continue;
				}
				// Out params are matched by number ignoring case; when none matches, a fresh empty
				// map is used.
				Map<String, Object> option = node.getOutParams().stream()
						.filter(p -> p.getNumber().equalsIgnoreCase(item.getNumber())).map(p -> p.getOption())
						.findFirst().orElseGet(HashMap::new);
				// The item number is compared ignoring case, so QueryResult and queryresult both
				// get the result value items.
				if (isQueryResultMacro(item)) {
					option.put("valueItems", WfConsts.QueryResultEnum.getItems());
					option.put("isResult", true);
				}
				String dataTypeCaption = NcEntityTypeUtil.getDataTypeCaption(item.getDataType());
				addVar(String.format(KEY_TITLE_FORMAT, dataTypeCaption, item.getName()),
						String.format("${proc.%s.%s}", macro.getNumber(), item.getNumber()), item.getDataType(), option,
						fieldVars, node);
			}
		}
	}

	private static boolean isQueryResultMacro(MacroItem item) {
		return "QueryResult".equalsIgnoreCase(item.getNumber());
	}

	@Override
	protected void genErrors(NoCodeWfNodeQueryData node, JSONArray errors) {
		if (StringUtils.isBlank(node.getName())) {
			addRequiredErr("name", "名称", errors);
		}
		// Any mode other than byfilter, including a null mode, takes the relation branch.
		if (WfConsts.QueryModeEnum.byfilter == node.getQueryModel()) {
			genErrorByFilter(node, errors);
		} else {
			genErrorByRela(node, errors);
		}
	}

	private void genErrorByFilter(NoCodeWfNodeQueryData node, JSONArray errors) {
		String formId = node.getFormId();
		if (StringUtils.isBlank(formId)) {
			addRequiredErr("formId", "查找表单", errors);
		}
		if (StringUtils.isNotBlank(formId) && !NcEntityTypeUtil.isFormExist(node.getFormId())) {
			addErr(ERROR, "关联表单不存在", "formId", errors);
		}
		// Filters are checked even when a form error was added above.
		String filterError = getFilterError(node);
		if (StringUtils.isNotBlank(filterError)) {
			addErr(ERROR, filterError, "filter", errors);
		}
	}

	private void genErrorByRela(NoCodeWfNodeQueryData node, JSONArray errors) {
		String refbillField = node.getRefbillField();
		if (StringUtils.isBlank(refbillField)) {
			addRequiredErr("refbillField", "选择关联表单", errors);
		}
		// The related form is checked only when an id is present, so a node with only a blank
		// relation field gets just the required error.
		if (StringUtils.isNotBlank(node.getRefBillFormId())) {
			String relaFormId = node.getRefBillFormId();
			if (StringUtils.isBlank(relaFormId) || !NcEntityTypeUtil.isFormExist(relaFormId)) {
				addErr(ERROR, "关联表单不存在", "refbillField", errors);
			}
		}
	}

	/*
	 * 以表单字段去筛选已有数据(byFilter)时，校验各筛选条件是否完整有效
	 */
	private String getFilterError(NoCodeWfNodeQueryData node) {
		List<FilterItem> filters = node.getFilter();
		logger.info("流程模型filters: {}", SerializationUtils.toJsonString(filters));
		// In this mode a missing or empty filter list is accepted and adds no error.
		if (filters == null || filters.isEmpty()) {
			return null;
		}
		for (FilterItem filter : filters) {
			if (StringUtils.isBlank(filter.getCompareType()) || StringUtils.isBlank(filter.getFieldName())) {
				return "筛选条件不完整";
			}
			String filterValueError = getFilterValueError(filter, node);
			if (StringUtils.isNotBlank(filterValueError)) {
				return filterValueError;
			}
		}
		return null;
	}

	private String getFilterValueError(FilterItem filter, NoCodeWfNodeQueryData node) {
		if (!mustHaveValue(filter)) {
			return null;
		}
		// A blank value or an empty JSON array "[]" counts as missing.
		if (StringUtils.isBlank(filter.getValue()) || "[]".equalsIgnoreCase(filter.getValue())) {
			return "筛选条件不完整";
		}
		// The left data type comes from the property of the queried form that the filter field
		// names; a field the form no longer has returns the broken-reference message.
		BillEntityType dt = NcEntityTypeUtil.getMainEntityType(node.getFormId());
		String leftDataType;
		if (Objects.isNull(dt)) {
			// If the form's entity type cannot be loaded, the left type becomes unknown, so a
			// referenced variable of any other type, for example text, produces a mismatch.
			leftDataType = "unknown";
		} else {
			IDataEntityProperty property = NcEntityTypeUtil.findProperty(dt, filter.getFieldName());
			if (Objects.isNull(property)) {
				return "字段引用失效";
			}
			leftDataType = NcEntityTypeUtil.getDataType(property);
		}
		String sError = null;
		Matcher m = WfConsts.varPattern.matcher(filter.getValue());
		// Each ${...} reference in the value is compared with the left type ignoring case, and the
		// first mismatch ends the loop; a literal value with no reference passes.
		while (m.find()) {
			String varStr = m.group();
			JSONObject variable = VariableHelper.findVariable(node.getId(), varStr, ctx.getVariables(), ncMetaData,
					ctx);
			String rightDataType = VariableHelper.getVarType(variable);
			if (!leftDataType.equalsIgnoreCase(rightDataType)) {
				sError = "过滤条件数据类型不匹配：" + VariableHelper.getVarTitle(variable);
				break;
			}
		}
		return sError;
	}

	private boolean mustHaveValue(FilterItem filter) {
		return !(CompareTypeEnum.EMPTY.getId().equalsIgnoreCase(filter.getCompareType())
				|| CompareTypeEnum.NOT_EMPTY.getId().equalsIgnoreCase(filter.getCompareType())
				|| CompareTypeEnum.CUR_USER.getId().equalsIgnoreCase(filter.getCompareType())
				|| CompareTypeEnum.NOT_CUR_USER.getId().equalsIgnoreCase(filter.getCompareType()));
	}

}
