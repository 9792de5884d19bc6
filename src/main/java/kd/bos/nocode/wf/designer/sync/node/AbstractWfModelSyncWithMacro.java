/*
 * Validates designer nodes whose settings assign expressions into targets, and supplies their
 * variables. The constructor caches the process macros from the designer context. Subclasses pass
 * their setting lists to genError2Settings, which checks each setting's assignment and then its
 * expression, and folds all findings into one error entry with prop "setting". Each check calls
 * ExpressDesignMetaHelper in a fixed order: model references, then process references, then a full
 * expression check. The first failure ends that check. Subclasses adjust the rules through
 * isExpressionMustInput, isNeedCheckExpression and getAssignmentTitle.
 */
package kd.bos.nocode.wf.designer.sync.node;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.nocode.constant.WfConsts;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfGraphCell;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfMetaData;
import kd.bos.nocode.ext.metadata.wf.NoCodeWfNode;
import kd.bos.nocode.ext.metadata.wf.info.SettingItem;
import kd.bos.nocode.ext.wf.control.events.WfDesignerMetaSyncEvent;
import kd.bos.nocode.wf.designer.helper.ExpressDesignMetaHelper;
import kd.bos.nocode.wf.designer.helper.WfDesignerCtx;
import kd.bos.nocode.wf.designer.sync.AbstractWfModelSync;
import kd.bos.workflow.api.model.MacroItem;
import kd.bos.workflow.api.model.NodeMacro;

public abstract class AbstractWfModelSyncWithMacro<T extends NoCodeWfGraphCell>
    extends AbstractWfModelSync<T> {

    protected static final Log logger = LogFactory.getLog(AbstractWfModelSyncWithMacro.class);

    /**
     * Type marker put on every error entry built in this class, as the "type" value.
     */
    public static final String ERROR = "error";

    /**
     * Starts as an empty list, so it is still an empty list when the context lookup in
     * initNodeMacro throws.
     */
    private List<NodeMacro> macros = new ArrayList<>();

    public AbstractWfModelSyncWithMacro(WfDesignerCtx ctx, WfDesignerMetaSyncEvent syncArgs,
        NoCodeWfMetaData ncMetaData, NoCodeWfMetaData oldNcMetaData) {
        super(ctx, syncArgs, ncMetaData);
        initNodeMacro(ncMetaData, oldNcMetaData);
    }

    /**
     * Only the context is read here; both metadata arguments are ignored. A failure is logged and
     * not rethrown, so construction still succeeds.
     */
    private void initNodeMacro(NoCodeWfMetaData ncMetaData, NoCodeWfMetaData oldNcMetaData) {
        try {
            macros = ctx.getMacros();

        } catch (Exception e) {
            logger.error(e);
        }
    }

    public List<NodeMacro> getMacros() {
        return macros;
    }

    /**
     * Asks the context on each call instead of searching the cached list; a null result means the
     * node has no macro.
     */
    public NodeMacro getMacroByNode(NoCodeWfNode node) {
        return ctx.getMacroByNode(node);
    }

    /**
     * An item counts as empty only when its data type, name and number are all blank; one filled
     * field makes it usable.
     */
    protected boolean isEmptyMacroItem(MacroItem macroItem) {
        return StringUtils.isBlank(macroItem.getDataType())
            && StringUtils.isBlank(macroItem.getName()) && StringUtils.isBlank(
            macroItem.getNumber());
    }

    /**
     * Gathers errors for every setting into a map keyed by calc id, and settings with no errors
     * get no key. If two settings share a calc id, the later one's errors replace the earlier
     * one's. Nothing is added to errors when the list is null or empty, or when no setting fails.
     */
    protected <S extends SettingItem> void genError2Settings(List<S> settings, JSONArray errors,
        T node) {
        if (settings == null || settings.isEmpty()) {
            return;
        }
        JSONObject msg = new JSONObject();
        for (S setting : settings) {
            JSONArray errs = new JSONArray();
            genError2Setting(setting, errs, node);
            if (!errs.isEmpty()) {
                msg.put(setting.getCalcId(), errs);
            }
        }
        if (msg.isEmpty()) {
            return;
        }
        JSONObject settingErr = new JSONObject();
        settingErr.put("type", ERROR);
        settingErr.put("msg", msg);
        settingErr.put("prop", "setting");
        errors.add(settingErr);
    }

    /**
     * Subclasses may override this to add checks, but should call it first so the assignment and
     * expression checks still run.
     */
    protected <S extends SettingItem> void genError2Setting(S setting, JSONArray errors, T node) {
        // 校验赋值对象
        genAssignmentErrors(setting, errors, node);
        // 校验值
        genExpressionErrors(setting, errors, node);
    }

    protected <S extends SettingItem> void genAssignmentErrors(S setting, JSONArray errors,
        T node) {
        // A blank assignment only gets the required error; the reference checks run only on a
        // non-blank target.
        if (StringUtils.isBlank(setting.getAssignment())) {
            addRequiredErr("assignment", getAssignmentTitle(setting, node), errors);
        } else {
            // 检查赋值对象对变量字段引用逻辑
            String sError = ExpressDesignMetaHelper.checkExpressionRefModel(setting.getAssignment(),
                node.getId(), variables, ncMetaData, ctx);
            if (StringUtils.isNotBlank(sError)) {
                addErr(ERROR, sError, "assignment", errors);
                return;
            }
            // The true flag marks this text as an assignment target; genExpressionErrors passes
            // false for the value side.
            String sErrorRefProc = ExpressDesignMetaHelper.checkExpressionRefProc(setting.getAssignment(),
                node.getId(), true, variables, ncMetaData, ctx);
            if (StringUtils.isNotBlank(sErrorRefProc)) {
                addErr(ERROR, sErrorRefProc, "assignment", errors);
                return;
            }
        }
    }

    /**
     * When the expression is blank but isExpressionMustInput says it is optional, control reaches
     * the else branch and runs the reference checks on the blank text. The full check is then
     * skipped, because isNeedCheckExpression returns false for blank input.
     */
    protected <S extends SettingItem> void genExpressionErrors(S setting, JSONArray errors, T node) {
        if (StringUtils.isBlank(setting.getExpression()) && isExpressionMustInput(setting, node)) {
            addRequiredErr("expression", "值", errors);
        } else {
            // 检查值对变量字段引用逻辑
            String sError = ExpressDesignMetaHelper.checkExpressionRefModel(setting.getExpression(),
                node.getId(), variables, ncMetaData, ctx);
            if (StringUtils.isNotBlank(sError)) {
                addErr(ERROR, sError, "expression", errors);
                return;
            }
            // 检查值的过程引用逻辑
            String sErrorRefProc = ExpressDesignMetaHelper.checkExpressionRefProc(setting.getExpression(),
                node.getId(), false, variables, ncMetaData, ctx);
            if (StringUtils.isNotBlank(sErrorRefProc)) {
                addErr(ERROR, sErrorRefProc, "expression", errors);
                return;
            }

            // Reached only after both reference checks pass; the costlier full check runs only for
            // expressions this hook selects.
            if (!isNeedCheckExpression(setting, node)) {
                return;
            }
            String sErrorCheckExp = ExpressDesignMetaHelper.checkExpression(setting, node, ctx, ncMetaData);
            if (StringUtils.isNotBlank(sErrorCheckExp)) {
                addErr(ERROR, sErrorCheckExp, "expression", errors);
                return;
            }
        }
    }

    /**
     * Hook: a value is required by default. A subclass returns false to allow a blank value.
     */
    protected <S extends SettingItem> boolean isExpressionMustInput(S setting, T node) {
        return true;
    }

    protected <S extends SettingItem> boolean isNeedCheckExpression(S setting, T node) {
        String expression = setting.getExpression();
        if (StringUtils.isBlank(expression)) {
            return false;
        }
        // The full check runs only when the text contains "@@" or matches WfConsts.varPattern as a
        // whole. For example, a value such as "abc" that has no "@@" and does not match the
        // pattern is never checked.
        if (expression.indexOf("@@") == -1 && !WfConsts.varPattern.matcher(expression).matches()) {
            return false;
        }
        return true;
    }

    /**
     * Hook for the label used in the required-assignment message; the default is the generic
     * assignment-target title.
     */
    protected <S extends SettingItem> String getAssignmentTitle(S setting, T node) {
        return "赋值对象";
    }

    @Override
    protected boolean hasVar(T node) {
        return true;
    }

    /**
     * Only the node-name variable is added here; subclasses such as the calculate node add their
     * macro outputs after calling this.
     */
    @Override
    protected void genVars(T node, JSONArray fieldVars) {
        addNodeNameVar(node, fieldVars);
    }

}
