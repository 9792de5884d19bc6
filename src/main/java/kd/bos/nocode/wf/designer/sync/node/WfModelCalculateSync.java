/*
 * Validates calculation nodes in the workflow designer and declares their output variables.
 * Variables come from the node's macro. Each non-empty macro item becomes a ${proc.<macro>.<item>}
 * variable, with display options taken from the output parameter that has the same number. Errors
 * reuse the shared setting checks, and each setting that does not update the model must also give
 * a custom variable name.
 */
package kd.bos.nocode.wf.designer.sync.node;

import com.alibaba.fastjson.JSONArray;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaData;
import kd.bos.nocode.ext.metadata.wf.info.CalcSettingItem;
import kd.bos.nocode.ext.metadata.wf.info.SettingItem;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeCalculate;
import kd.bos.nocode.ext.metadata.wf.nodes.automicro.OutParam;
import kd.bos.nocode.ext.wf.control.events.WfDesignerMetaSyncEvent;
import kd.bos.nocode.utils.NcEntityTypeUtil;
import kd.bos.nocode.wf.designer.helper.WfDesignerCtx;
import kd.bos.workflow.api.model.MacroItem;
import kd.bos.workflow.api.model.NodeMacro;

public class WfModelCalculateSync
    extends AbstractWfModelSyncWithMacro<NoCodeWfNodeCalculate> {

    public static final String ERROR = "error";

    public WfModelCalculateSync(WfDesignerCtx ctx, WfDesignerMetaSyncEvent syncArgs,
        NoCodeWfMetaData ncMetaData, NoCodeWfMetaData oldNcMetaData) {
        super(ctx, syncArgs, ncMetaData, oldNcMetaData);
    }

    @Override
    protected void genVars(NoCodeWfNodeCalculate node, JSONArray fieldVars) {
        // Adds the node-name variable first. When the node has no macro, that is the only
        // variable.
        super.genVars(node, fieldVars);
        NodeMacro macro = getMacroByNode(node);
        if (macro != null) {
            for (MacroItem item : macro.getItems()) {
                if (isEmptyMacroItem(item)) {
                    continue;
                }
                // The output parameter is matched by number, ignoring case. If no parameter
                // matches, the variable gets an empty option map.
                Map<String, Object> option = node.getOutParams().stream()
                    .filter(p -> p.getNumber().equalsIgnoreCase(item.getNumber()))
                    .map(OutParam::getOption).findFirst().orElseGet(HashMap::new);
                String dataTypeCaption = NcEntityTypeUtil.getDataTypeCaption(item.getDataType());
                addVar(String.format(KEY_TITLE_FORMAT, dataTypeCaption, item.getName()),
                    String.format("${proc.%s.%s}", macro.getNumber(), item.getNumber()),
                    item.getDataType(), option, fieldVars, node);
            }
        }
    }

    @Override
    protected void genErrors(NoCodeWfNodeCalculate node, JSONArray errors) {
        if (StringUtils.isBlank(node.getName())) {
            addRequiredErr("name", "名称", errors);
        }
        List<CalcSettingItem> setting = node.getSetting();
        if (setting != null && !setting.isEmpty()) {
            // Each setting runs through the overridden genError2Setting below, and all its
            // findings end up in the single "setting" error entry.
            genError2Settings(setting, errors, node);
        } else {
            addRequiredErr("setting", "运算设置", errors);
        }
    }

    @Override
    protected <S extends SettingItem> void genError2Setting(S setting, JSONArray errs,
        NoCodeWfNodeCalculate node) {
        // 基类
        super.genError2Setting(setting, errs, node);
        // 当前节点
        CalcSettingItem calcSettingItem = (CalcSettingItem) setting;
        // 没有设置更新对象, 对象名称不能为空
        if (!calcSettingItem.isUpdateModel()) {
            if (StringUtils.isBlank(calcSettingItem.getCustomVarName())) {
                addRequiredErr("customVarName", "对象名称", errs);
            }
        }
    }
}
