/*
 * Builds the designer variables and validation errors for a workflow start node from the form it
 * is triggered by. Variables exist only when a form id is set. In that case each shown column of
 * the form, including the primary key, becomes a ${model.<column id>} variable. genErrors checks
 * that the form id is set, that the form still exists and that the node has a name.
 */
package kd.bos.nocode.wf.designer.sync.node;

import com.alibaba.fastjson.JSONArray;

import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaData;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeStart;
import kd.bos.nocode.ext.wf.control.events.WfDesignerMetaSyncEvent;
import kd.bos.nocode.utils.NcEntityTypeUtil;
import kd.bos.nocode.utils.ShowColumnInfo;
import kd.bos.nocode.wf.designer.helper.VariableHelper;
import kd.bos.nocode.wf.designer.helper.WfDesignerCtx;
import kd.bos.nocode.wf.designer.sync.AbstractWfModelSync;

public class WfModelStartSync extends AbstractWfModelSync<NoCodeWfNodeStart> {


    public WfModelStartSync(WfDesignerCtx ctx, WfDesignerMetaSyncEvent syncArgs, NoCodeWfMetaData ncMetaData) {
        super(ctx, syncArgs, ncMetaData);
    }

    @Override
    protected boolean hasVar(NoCodeWfNodeStart node) {
        // A blank form id means no variables; a deleted form passes this test but genVars then
        // adds nothing.
        return StringUtils.isNotBlank(node.getFormIdWithoutAppId());
    }

    @Override
    protected void genVars(NoCodeWfNodeStart node, JSONArray fieldVars) {
        String formId = node.getFormIdWithoutAppId();
        // A form that no longer exists yields no variables here; genErrors reports it as its own
        // error.
        if (NcEntityTypeUtil.isFormExist(formId)) {
            // 变量值按字段ID生成
            List<ShowColumnInfo> showColumns = VariableHelper.getShowColumnsIncludePk(formId);
            // A null or empty column list adds no variables.
            if (showColumns == null || showColumns.isEmpty()) {
                return;
            }
            for (ShowColumnInfo showColumn : showColumns) {
                // The title comes from the column's type caption and caption via KEY_TITLE_FORMAT,
                // and the value refers to the column by id, so a column with id "amount" gives
                // ${model.amount}.
                addVar(
                        String.format(KEY_TITLE_FORMAT, showColumn.getTypeCaption(), showColumn.getCaption()),
                        String.format("${model.%s}", showColumn.getId()),
                        showColumn.getType(),
                        showColumn.getOption(),
                        fieldVars,
                        node
                );
            }
        }
    }

    @Override
    protected void genErrors(NoCodeWfNodeStart node, JSONArray errors) {
        String formId = node.getFormIdWithoutAppId();
        // A blank form id gets only the required error, because the existence check runs only in
        // the else branch.
        if (StringUtils.isBlank(formId)) {
            addRequiredErr("formId", "触发表单", errors);
        } else {
            // 表单可能已被删除
            if (!NcEntityTypeUtil.isFormExist(formId)) {
                addErr("error", "关联表单不存在", "formId", errors);
            }
        }
        // The name is checked on its own, so one node can report both a form error and a name
        // error.
        if (StringUtils.isBlank(node.getName())) {
            addRequiredErr("name", "名称", errors);
        }
    }
}
