/*
 * Turns a calculate node from the workflow designer into its display copy and into the parameters
 * of the generated service call, which runs with method name "calc". Each setting item either
 * writes its result to a form field ("update model") or to a custom variable. genInParams and
 * genOutParams both walk the same setting list. They share getAssignmentModelFieldInfo, which
 * resolves an assignment string of the form ${proc.NodeId...ExecuteResult.FieldId} or
 * ${model.FieldId} into a form id, a field and a type. The model form id always comes from the
 * start node of ncMetaData.
 */
package kd.bos.nocode.wf.designer.convert.node;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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
import kd.bos.nocode.ext.metadata.wf.info.CalcSettingItem;
import kd.bos.nocode.ext.metadata.wf.nodes.IHasFormId;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeCalculate;
import kd.bos.nocode.ext.metadata.wf.nodes.NoCodeWfNodeStart;
import kd.bos.nocode.ext.metadata.wf.nodes.automicro.AssignmentInfo;
import kd.bos.nocode.ext.metadata.wf.nodes.automicro.AutoService;
import kd.bos.nocode.ext.metadata.wf.nodes.automicro.InParam;
import kd.bos.nocode.ext.metadata.wf.nodes.automicro.InParams;
import kd.bos.nocode.ext.metadata.wf.nodes.automicro.OutParam;
import kd.bos.nocode.utils.NcEntityTypeUtil;
import kd.bos.nocode.wf.designer.helper.ExpressDesignMetaHelper;
import kd.bos.nocode.wf.designer.helper.VariableHelper;
import kd.bos.nocode.wf.designer.helper.WfDesignerCtx;

public class WfModelCalculateConvert extends WfModelAutoMicroServiceConvert<NoCodeWfNodeCalculate> {

    public WfModelCalculateConvert(WfDesignerCtx ctx, NoCodeWfMetaData ncMetaData) {
        super(ctx, ncMetaData);
    }

    @Override
    protected NoCodeWfNodeCalculate convertTo_CreateNode() {
        return new NoCodeWfNodeCalculate();
    }

    @Override
    protected boolean convertTo_disp(NoCodeWfNodeCalculate node, NoCodeWfNodeCalculate disp) {
        disp.setDocumentation(node.getDocumentation());
        List<CalcSettingItem> setting = node.getSetting();
        if (setting == null || setting.isEmpty()) {
            return true;
        }
        List<CalcSettingItem> dispSetting = new ArrayList<>(setting.size());
        for (CalcSettingItem calcSettingItem : setting) {
            CalcSettingItem item = new CalcSettingItem();
            String expression = calcSettingItem.getExpression();
            if (calcSettingItem.isUpdateModel()) {
                String assignmentTarget = calcSettingItem.getAssignment();
                JSONObject varItem = VariableHelper.findVariable(node.getId(), assignmentTarget, this.ctx.getVariables(), this.ncMetaData, this.ctx);
                // If the variable cannot be found, the assignment stays unset but the raw
                // expression is still copied below.
                if (varItem != null && !varItem.isEmpty()){
                    String captionFromVars = (String) varItem.get("title");
                    item.setAssignment(captionFromVars);
                    String varType = (String) varItem.get("type");
                    // 处理赋值表达式的引用内容
                    if(isRefBill(varType) && StringUtils.isNotBlank(expression)) {
                        // Only an expression that needs no parsing is rewritten into a bill
                        // caption. An expression that must go through the express parser is shown
                        // unchanged.
                        if(!ExpressDesignMetaHelper.isNeedCallExpressParse(expression)) {
                            Map option = (Map)varItem.get("option");
                            if(option != null) {
                                String entityId = (String)option.get("billEntityId");
                                String dispPropName = (String)option.get("displayProp");
                                if(StringUtils.isNotBlank(dispPropName)) {
                                    // displayProp may list several properties; only the first is
                                    // used, so "name,number" becomes "name".
                                    dispPropName = dispPropName.split(",")[0];
                                }
                                expression = NcEntityTypeUtil.getBillCaption(entityId, expression, dispPropName);
                            } else {
                                logger.error("WfModelCalculateConvert.convertTo_disp option is null");
                            }
                        }
                    }
                }
                item.setExpression(expression);
            } else {
                item.setAssignment(calcSettingItem.getCustomVarName());
            }
            dispSetting.add(item);
        }
        disp.setSetting(dispSetting);
        return true;
    }

    @Override
    protected boolean isNeedPublishNewVersion(NoCodeWfNodeCalculate node, NoCodeWfNodeCalculate oldNode) {
        if (oldNode == null || node == null) {
            return true;
        }
        String newSetting = SerializationUtils.toJsonString(node.getSetting());
        String oldSetting = SerializationUtils.toJsonString(oldNode.getSetting());
        if (!StringUtils.equals(newSetting, oldSetting)) {
            return true;
        }
        return false;
    }

    @Override
    protected void genAutoService(NoCodeWfNodeCalculate node, NoCodeWfNodeCalculate oldNode) {
        // The base class runs first and must leave an AutoService on the node, because its method
        // name is set right after without a null check.
        super.genAutoService(node, oldNode);
        AutoService autoService = node.getAutoService();
        autoService.setMethodName("calc");
    }

    @Override
    protected void genInParams(NoCodeWfNodeCalculate node, NoCodeWfNodeCalculate oldNode) {
        List<InParams> result = node.getInParams();
        List<CalcSettingItem> setting = node.getSetting();
        if (setting == null || setting.isEmpty()) {
            return;
        }
        for (CalcSettingItem calcSettingItem : setting) {
            InParams inParams = new InParams();
            List<InParam> params = new ArrayList<>(10);
            // formId
            InParam formIdInParam = new InParam();
            formIdInParam.setNumber("formId");
            formIdInParam.setValue(getModelFormId());
            params.add(formIdInParam);

            // businessKey
            InParam businessKeyParam = new InParam();
            businessKeyParam.setNumber("businessKey");
            // Yields the placeholder "${execution.businessKey}", which is resolved from the
            // running execution.
            businessKeyParam.setValue(String.format("${execution.%s}", "businessKey"));
            params.add(businessKeyParam);

            String expression = calcSettingItem.getExpression();
            if (calcSettingItem.isUpdateModel()) {
                InParam assignmentParam = new InParam();
                AssignmentInfo assignmentInfo = getAssignmentModelFieldInfo(calcSettingItem);
                // When the assignment cannot be resolved, an InParam with no number or value is
                // still added, and the expression goes through unprepared.
                if (assignmentInfo != null) {
                    assignmentParam.setNumber(assignmentInfo.getNumber());
                    assignmentParam.setValue(assignmentInfo.getValue());
                    // 处理表达式
                    expression = prepareExpression(expression,assignmentInfo.getType());
                }
                params.add(assignmentParam);
            }

            // expression
            InParam expressionInParam = new InParam();
            expressionInParam.setNumber("expression");
            expressionInParam.setValue(expression);
            params.add(expressionInParam);

            inParams.setParams(params);
            result.add(inParams);
        }
    }

    @Override
    protected void genOutParams(NoCodeWfNodeCalculate node, NoCodeWfNodeCalculate oldNode) {
        List<OutParam> outParams = node.getOutParams();
        List<CalcSettingItem> setting = node.getSetting();
        if (setting == null || setting.isEmpty()) {
            return;
        }
        for (CalcSettingItem calcSettingItem : setting) {
            if (calcSettingItem.isUpdateModel()) {
                OutParam outParam = setupUpdateModelOutParam(calcSettingItem);
                if (outParam != null) {
                    outParams.add(outParam);
                    if(isRefBill(outParam.getType())) {
                        outParams.add(createRefBillIdOutParam(outParam));
                    }
                }
            } else {
                // 计算值参数
                OutParam outParam = new OutParam();
                outParam.setNumber(calcSettingItem.getAssignment() + "_" + calcSettingItem.getCalcId());
                outParam.setName(calcSettingItem.getCustomVarName());
                WfConsts.CustomVarTypeEnum customVarType = WfConsts.CustomVarTypeEnum.getByCode(calcSettingItem.getCustomVarType());
                outParam.setType(customVarType.getCode());
                outParams.add(outParam);
                if(isRefBill(outParam.getType())) {
                    outParams.add(createRefBillIdOutParam(outParam));
                }
            }
        }
    }

    @Override
    protected boolean needFixupOutParams(NoCodeWfNodeCalculate node) {
        return true;
    }

    /**
     * Reads the form id of the workflow's start node; this is the form that ${model...}
     * assignments and the formId in-parameter refer to.
     */
    private String getModelFormId(){
        NoCodeWfNodeStart startNode = NoCodeWfMetaHelper.getStartNode(this.ncMetaData);
        return startNode.getFormId();
    }

    /**
     * 初始化更新单据字段的出参
     *
     * @param calcSettingItem 计算设置项
     * @return 更新单据字段的出参
     */
    protected OutParam setupUpdateModelOutParam(CalcSettingItem calcSettingItem) {
        // The assignment text is kept raw on the out parameter, while number, name, type and
        // option come from the resolved field. Returns null when the assignment is blank or does
        // not resolve.
        String assignment = calcSettingItem.getAssignment();
        if (StringUtils.isBlank(assignment)) {
            return null;
        }
        AssignmentInfo assignmentInfo = getAssignmentModelFieldInfo(calcSettingItem);
        if (assignmentInfo == null) {
            return null;
        }

        OutParam outParam = new OutParam();
        outParam.setNumber(assignmentInfo.getNumber());
        outParam.setName(assignmentInfo.getName());
        outParam.setType(assignmentInfo.getType());
        outParam.setAssignment(calcSettingItem.getAssignment());
        outParam.setOption(assignmentInfo.getOption());
        return outParam;
    }

    /**
     * 获取赋值给单据主实体字段的信息，包括表单标识、字段标识、变量名称等信息。
     *
     * @param calcSettingItem 计算设置项
     * @return 赋值给单据字段的信息
     */
    private AssignmentInfo getAssignmentModelFieldInfo(CalcSettingItem calcSettingItem) {
        // ${proc.NodeId.SubFormIdExecuteResult.FieldId}
        String assignment = calcSettingItem.getAssignment();
        if (StringUtils.isBlank(assignment)) {
            return null;
        }
        // Group 1 is the referenced node id and group 2 is the field on that node's target form.
        // The node is looked up case-insensitively and must implement IHasFormId with a non-blank
        // target form id.
        Matcher matcher = WfConsts.VAR_PROC_PATTERN_OF_EXECUTERESULT.matcher(assignment);
        if (matcher.matches()) {
            String refNodeId = matcher.group(1);
            String refModelField = matcher.group(2);
            Optional<NoCodeWfNode> first = ncMetaData.getNodes().stream().filter(n -> n.getId().equalsIgnoreCase(refNodeId)).findFirst();
            if(!first.isPresent()) {
                return null;
            }
            NoCodeWfNode noCodeWfNode = first.get();
            if(!(noCodeWfNode instanceof IHasFormId) || StringUtils.isBlank(((IHasFormId) noCodeWfNode).getTargetFormId())) {
                return null;
            }
            AssignmentInfo info = new AssignmentInfo();
            String formId = ((IHasFormId) noCodeWfNode).getTargetFormId();
            info.setFormId(formId);
            BillEntityType dt = NcEntityTypeUtil.getMainEntityType(formId);
            // If no main entity type is found for the target form, control falls through to the
            // final return null.
            if (dt != null) {
                IDataEntityProperty assignmentProperty = dt.findProperty(refModelField);
                if (assignmentProperty == null) {
                    return null;
                }

                info.setFieldId(refModelField);
                // The number joins form and field, e.g. form "f1" and field "amount" give
                // "f1_amount".
                info.setNumber(String.format("%s_%s", formId,refModelField));
                // Replaces the field after "ExecuteResult." with "id":
                // "${proc.N1.SubExecuteResult.amount}" becomes "${proc.N1.SubExecuteResult.id}".
                // The value is then "f1.amount.${proc.N1.SubExecuteResult.id}", i.e. form, field
                // and the record id of that node's result.
                String queryNodePkVar = assignment.replaceAll("(\\$\\{proc\\..+?ExecuteResult\\.).+?(\\})", "$1id$2");
                String value = String.format("%s.%s.%s",formId,refModelField,queryNodePkVar);
                info.setValue(value);
                // Falls back to the property's internal name when it has no display name.
                info.setName(assignmentProperty.getDisplayName() != null ? assignmentProperty.getDisplayName().toString() : assignmentProperty.getName());
                info.setType(NcEntityTypeUtil.getDataType(assignmentProperty));
                info.setOption(NcEntityTypeUtil.defaultOptionCustom(assignmentProperty));
                return info;
            }
        } else {
            // ${model.FieldId}
            AssignmentInfo info = new AssignmentInfo();
            // Strips the wrapper, so "${model.amount}" becomes "amount". A string without that
            // shape is left as it is.
            String fieldId = assignment.replaceAll("\\$\\{model\\.(.+?)\\}", "$1");
            info.setFieldId(fieldId);
            info.setNumber(fieldId);
            info.setValue(fieldId);
            String modelFormId = getModelFormId();
            info.setFormId(modelFormId);
            BillEntityType dt = NcEntityTypeUtil.getMainEntityType(modelFormId);
            // Unlike the proc branch, a missing entity type here still returns the info, carrying
            // only fieldId, number, value and formId, with no name, type or option.
            if (dt != null) {
                IDataEntityProperty assignmentProperty = dt.findProperty(fieldId);
                if (assignmentProperty == null) {
                    return null;
                }
                info.setName(assignmentProperty.getDisplayName() != null ? assignmentProperty.getDisplayName().toString() : assignmentProperty.getName());
                info.setType(NcEntityTypeUtil.getDataType(assignmentProperty));
                info.setOption(NcEntityTypeUtil.defaultOptionCustom(assignmentProperty));
            }
            return info;
        }
        // Reached only when a proc reference's target form has no main entity type.
        return null;
    }
}
