/*
 * Validates a new-bill node and publishes the items of its macro as process variables. genVars
 * adds the base variables, then one variable for each non-empty macro item, typed by the item and
 * carrying the option map of the out param with the same number. genErrors checks the name, the
 * target form, the trigger-process settings and the assignment settings, in that order. The
 * overrides below switch off per-assignment field checks and take an assignment's required flag
 * and title from the matching out param.
 */
package kd.bos.nocode.wf.designer.sync.node;

import com.alibaba.fastjson.JSONArray;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaData;
import kd.bos.nocode.ext.metadata.wf.info.NewSettingItem;
import kd.bos.nocode.ext.metadata.wf.info.SettingItem;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeNewBill;
import kd.bos.nocode.ext.metadata.wf.nodes.automicro.OutParam;
import kd.bos.nocode.ext.wf.control.events.WfDesignerMetaSyncEvent;
import kd.bos.nocode.utils.NcEntityTypeUtil;
import kd.bos.nocode.wf.designer.helper.WfDesignerCtx;
import kd.bos.workflow.api.model.MacroItem;
import kd.bos.workflow.api.model.NodeMacro;

public class WfModelNewBillSync extends AbstractWfModelSyncWithMacro<NoCodeWfNodeNewBill> {

	public static final String ERROR = "error";

	public WfModelNewBillSync(WfDesignerCtx ctx, WfDesignerMetaSyncEvent syncArgs, NoCodeWfMetaData ncMetaData,
			NoCodeWfMetaData oldNcMetaData) {
		super(ctx, syncArgs, ncMetaData, oldNcMetaData);
	}

	@Override
	protected void genVars(NoCodeWfNodeNewBill node, JSONArray fieldVars) {
		super.genVars(node, fieldVars);
		NodeMacro macro = getMacroByNode(node);
		if (macro != null) {
			for (MacroItem item : macro.getItems()) {
				if (isEmptyMacroItem(item)) {
					continue;
				}
				// Out params are matched by number ignoring case; when none matches, an empty
				// option map is used.
				Map<String, Object> option = node.getOutParams().stream()
						.filter(p -> p.getNumber().equalsIgnoreCase(item.getNumber())).map(p -> p.getOption())
						.findFirst().orElseGet(HashMap::new);
				String dataTypeCaption = NcEntityTypeUtil.getDataTypeCaption(item.getDataType());
				// The key has the form ${proc.<macro number>.<item number>}, so macro M1 with item
				// billId yields ${proc.M1.billId}.
				addVar(String.format(KEY_TITLE_FORMAT, dataTypeCaption, item.getName()),
						String.format("${proc.%s.%s}", macro.getNumber(), item.getNumber()), item.getDataType(), option,
						fieldVars, node);
			}
		}
	}

	@Override
	protected void genErrors(NoCodeWfNodeNewBill node, JSONArray errors) {
		if (StringUtils.isBlank(node.getName())) {
			addRequiredErr("name", "名称", errors);
		}
		String formId = node.getFormId();
		if (StringUtils.isBlank(formId)) {
			addRequiredErr("formId", "选择表单", errors);
		}
		// Existence is checked only for a non-blank id, so a blank form id yields the required
		// error alone.
		if (StringUtils.isNotBlank(formId) && !NcEntityTypeUtil.isFormExist(node.getFormId())) {
			addErr(ERROR, "关联表单不存在", "formId", errors);
		}
		this.genErrors_TriggerProcess(node, errors);
		List<NewSettingItem> setting = node.getSetting();
		if (setting == null || setting.isEmpty()) {
			addRequiredErr("setting", "赋值设置", errors);
		} else {
			genError2Settings(setting, errors, node);
		}
	}

	@Override
	protected <S extends SettingItem> void genAssignmentErrors(S setting, JSONArray errors,
			NoCodeWfNodeNewBill node) {
		// 新建单据的赋值字段不做单独校验
	}

	@Override
	protected <S extends SettingItem> boolean isExpressionMustInput(S setting, NoCodeWfNodeNewBill node) {
		// The out param number must equal the assignment exactly (null-safe); an assignment with
		// no matching out param never makes its expression required.
		Optional<OutParam> first = node.getOutParams().stream()
				.filter(p -> Objects.equals(p.getNumber(), setting.getAssignment())).findFirst();
		if (!first.isPresent()) {
			return false;
		}
		OutParam outParam = first.get();
		// When the option has no required entry, the assignment counts as not required.
		return (boolean) outParam.getOption().getOrDefault("required", false);
	}

	@Override
	protected <S extends SettingItem> String getAssignmentTitle(S setting, NoCodeWfNodeNewBill node) {
		Optional<OutParam> first = node.getOutParams().stream()
				.filter(p -> Objects.equals(p.getNumber(), setting.getAssignment())).findFirst();
		if (!first.isPresent()) {
			return null;
		}
		OutParam outParam = first.get();
		return outParam.getName();
	}
}
