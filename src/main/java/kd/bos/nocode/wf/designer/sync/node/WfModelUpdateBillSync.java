/*
 * Builds variables and errors for an update-bill node. genVars keeps the superclass variables and
 * appends one ${proc.<macro number>.<item number>} variable for each non-empty item of the node's
 * macro. Each of these variables takes its options from the output parameter with the same number.
 * genErrors checks the name, the referenced record node, the trigger-process settings and the
 * assignment settings, in that order.
 */
package kd.bos.nocode.wf.designer.sync.node;

import com.alibaba.fastjson.JSONArray;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaData;
import kd.bos.nocode.ext.metadata.wf.info.UpdateSettingItem;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeUpdateBill;
import kd.bos.nocode.ext.metadata.wf.nodes.automicro.OutParam;
import kd.bos.nocode.ext.wf.control.events.WfDesignerMetaSyncEvent;
import kd.bos.nocode.utils.NcEntityTypeUtil;
import kd.bos.nocode.wf.designer.helper.WfDesignerCtx;
import kd.bos.workflow.api.model.MacroItem;
import kd.bos.workflow.api.model.NodeMacro;

public class WfModelUpdateBillSync extends AbstractWfModelSyncWithMacro<NoCodeWfNodeUpdateBill> {

    public final static String ERROR = "error";

    public WfModelUpdateBillSync(WfDesignerCtx ctx, WfDesignerMetaSyncEvent syncArgs, NoCodeWfMetaData ncMetaData, NoCodeWfMetaData oldNcMetaData) {
        super(ctx, syncArgs, ncMetaData, oldNcMetaData);
    }

    @Override
    protected void genVars(NoCodeWfNodeUpdateBill node, JSONArray fieldVars) {
        // Superclass variables are added first, so the macro output variables always follow them
        // in fieldVars.
        super.genVars(node, fieldVars);

        // 节点宏输出变量
        NodeMacro macro = getMacroByNode(node);
        // A node without a macro keeps only the superclass variables.
        if (macro != null) {
            for (MacroItem item : macro.getItems()) {
                // Items that isEmptyMacroItem flags are skipped and produce no variable.
                if (isEmptyMacroItem(item)) {
                    continue;
                }

                // 取同编号输出参数的选项
                Map<String, Object> option = node.getOutParams().stream()
                        .filter(p -> p.getNumber().equalsIgnoreCase(item.getNumber()))
                        .map(OutParam::getOption)
                        .findFirst()
                        .orElseGet(HashMap::new);
                // The data type caption forms the title prefix, mirroring the type caption used
                // for form columns.
                String dataTypeCaption = NcEntityTypeUtil.getDataTypeCaption(item.getDataType());
                // For example, macro number "m1" and item number "total" give the value
                // ${proc.m1.total}.
                addVar(
                        String.format(KEY_TITLE_FORMAT, dataTypeCaption, item.getName()),
                        String.format("${proc.%s.%s}", macro.getNumber(), item.getNumber()),
                        item.getDataType(),
                        option,
                        fieldVars,
                        node
                );
            }
        }
    }

    @Override
    protected void genErrors(NoCodeWfNodeUpdateBill node, JSONArray errors) {
        if (StringUtils.isBlank(node.getName())) {
            addRequiredErr("name", "名称", errors);
        }
        if (StringUtils.isBlank(node.getRefNodeId())) {
            addRequiredErr("refNodeId", "选择表单记录", errors);
        }

        // Trigger-process errors are appended after the name and record checks, which fixes their
        // order in errors.
        genErrors_TriggerProcess(node, errors);

        List<UpdateSettingItem> setting = node.getSetting();
        // A null or empty setting list gives one required error; only a non-empty list is handed
        // to genError2Settings.
        if (setting == null || setting.isEmpty()) {
            addRequiredErr("setting", "赋值设置", errors);
        } else {
            genError2Settings(setting, errors, node);
        }
    }
}
